// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils): the id generator for message payloads.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    /** A random id, 32 hex digits without dashes. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
