// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact: a named
// method on a target object, with arguments, that scripts of the engine can call back.
package com.wiyun.engine.utils;

public class TargetSelector {
    private final Object mTarget;
    private final String mSelector;
    private final Object[] mArguments;

    public TargetSelector(Object target, String selector, Object... arguments) {
        mTarget = target;
        mSelector = selector;
        mArguments = arguments;
    }
}
