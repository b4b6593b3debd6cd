// Stand-in for the Umeng push SDK's message handler (com.umeng.message). Apps subclass it and override
// dealWithCustomMessage; the stand-in push service never delivers a message.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
