package com.ixdetro.AdvSDK.util;

/**
 * The AdvSDK name of the ad module's logger; it shares its level with com.ixdetro.ad.util.LogUtil.
 */
public class LogUtil extends com.ixdetro.ad.util.LogUtil {
}
