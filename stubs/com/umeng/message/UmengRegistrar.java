// Stand-in for the Umeng push SDK's registrar (com.umeng.message). The device never registers with the
// push service, so there is no registration id and callers get "".
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
