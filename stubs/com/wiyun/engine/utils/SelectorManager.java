// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact: the
// registry of named callbacks the engine's scripts can call. The stand-in runs no scripts, so the
// registered selectors are only kept.
package com.wiyun.engine.utils;

import java.util.HashMap;
import java.util.Map;

public class SelectorManager {
    private static SelectorManager sInstance;

    private final Map<String, TargetSelector> mSelectors = new HashMap<String, TargetSelector>();

    private SelectorManager() {
    }

    public static synchronized SelectorManager getInstance() {
        if (sInstance == null) {
            sInstance = new SelectorManager();
        }
        return sInstance;
    }

    public synchronized void setSelector(String name, TargetSelector selector) {
        mSelectors.put(name, selector);
    }
}
