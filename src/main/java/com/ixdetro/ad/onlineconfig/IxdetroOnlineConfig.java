/*
 * Holds the server-side ad configuration in a process-wide singleton and answers lookups on it:
 * app keys per ad platform, and the platform priority order and position id map per placement
 * type. init first loads any copy serialized to a local file, so lookups work before the network
 * answers. It then requests a fresh config, keeps the first returned item in memory and on disk,
 * and notifies the listener. Until a config is set, every lookup returns null or an empty
 * collection, which invalid() reports.
 */
package com.ixdetro.ad.onlineconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.ixdetro.ad.IxdetroAdRequest;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.model.OnlineConfig;
import com.ixdetro.ad.util.FileUtil;
import com.ixdetro.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IxdetroOnlineConfig {

    private static final String tag = "IxdetroOnlineConfig";

    /**
     * File name shared by saveConfig and fetchConfig, so both read and write the same stored
     * config.
     */
    private static final String FILE_NAME = "ixdetro_online_config";

    /**
     * 广点通
     */
    public static final String AD_PLATFORM_GDT = "gdt";
    /**
     * ixdetro
     */
    public static final String AD_PLATFORM_IXDETRO = "ixdetro";
    /**
     * 安智
     */
    public static final String AD_PLATFORM_ANZHI = "anzhi";

    /**
     * Current config: null until fetchConfig finds a stored one or setConfig is called, and
     * replaced whole each time rather than merged.
     */
    private OnlineConfig config;

    /**
     * Comment has no branch in the sort or map lookups, so it always yields an empty list, an
     * empty map and a null position id.
     */
    public enum PosType {
        Splash, //闪屏
        Appwall, //应用墙
        ListRaw, // 列表文案
        HomeRect, //首页推荐
        DetailRaw,//详情广告
        Comment,//评论
        AppStartPopWindow, // 打开应用弹窗
        Float,
        ListRawVertical//列表大图Feeds广告

    }

    public enum AppKeyType {
        AppKey_GDT,
        AppKey_Ixdetro,
        AppKey_Anzhi,
    }

    public interface OnlineConfigListener {

        public void onSuccessed();

        public void onFailed();
    }

    public static void init(final Context context, final OnlineConfigListener listener) {
        // Because the disk copy is loaded first, a failed network request leaves that stored
        // config active while the listener still gets onFailed.
        fetchConfig(context);
        IxdetroAdRequest.requestOnlineConfig(context, new OnHttpResponseListener() {


            @Override
            public void onSuccessed(List list) {
                LogUtil.i(tag, "onSuccessed list size = " + (list == null ? "null" : list.size
                        ()));
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    // Only the first item is used; an item of any other type throws
                    // ClassCastException here.
                    OnlineConfig config = (OnlineConfig) list.get(0);
                    // The config is set in memory before it is written to disk, and the result of
                    // saving is not checked before onSuccessed.
                    setConfig(config);
                    saveConfig(context, config);
                    if (listener != null) {
                        listener.onSuccessed();
                    }
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    public static void saveConfig(Context ctx, OnlineConfig config) {
        LogUtil.i(tag, "saveConfig config = " + config);
        FileUtil.serializableToFile(ctx, FILE_NAME, config);
    }

    private static void fetchConfig(Context ctx) {
        Object obj = FileUtil.unSerializableFromFile(ctx, FILE_NAME);
        LogUtil.i(tag, "fetchConfig object = " + obj);
        // instanceof rejects null and any other stored type, leaving the current config unchanged.
        if (obj instanceof OnlineConfig) {
            OnlineConfig config = (OnlineConfig) obj;
            setConfig(config);
        }
    }

    /**
     * Passing null clears the config, after which invalid() returns true and all lookups fall back
     * to empty results.
     */
    public static void setConfig(OnlineConfig config) {
        LogUtil.i(tag, "setConfig config = " + config);
        getInstance().setConfigPrivate(config);
    }

    public static boolean invalid() {
        return getInstance().getConfigPrivate() == null;
    }

    public static String getAppkey(AppKeyType type) {
        return getInstance().getAppkeyPrivate(type);
    }

    public static String getAppkey(String keyType) {
        return getInstance().getAppkeyPrivate(keyType);
    }

    public static ArrayList<String> getSort(PosType type) {
        return getInstance().getSortPrivate(type);
    }

    public static android.util.Pair<String, String> getPosId(PosType type) {
        return getInstance().getPosIdPrivate(type);
    }

    public static HashMap<String, String> getPosIdMap(PosType type) {
        return getInstance().getPosIdMapPrivate(type);
    }

    /**
     * The JVM creates sInstance once, on the first getInstance call, through this holder class.
     */
    private static class IxdetroOnlineConfigHolder {
        public static final IxdetroOnlineConfig sInstance = new IxdetroOnlineConfig();
    }

    private static IxdetroOnlineConfig getInstance() {
        return IxdetroOnlineConfigHolder.sInstance;
    }

    private IxdetroOnlineConfig() {

    }

    public OnlineConfig getConfigPrivate() {
        return config;
    }

    public void setConfigPrivate(OnlineConfig config) {
        this.config = config;
    }

    /**
     * Returns null when there is no config or the type matches no branch.
     */
    private String getAppkeyPrivate(AppKeyType type) {
        String key = null;
        if (getConfigPrivate() != null) {
            if (type == AppKeyType.AppKey_GDT) {
                key = getConfigPrivate().getAppKeyGDT();
            } else if (type == AppKeyType.AppKey_Ixdetro) {
                key = getConfigPrivate().getAppKeyIxdetro();
            } else if (type == AppKeyType.AppKey_Anzhi) {
                key = getConfigPrivate().getAppKeyAnzhi();
            }
        }
        return key;
    }

    /**
     * "GDT" matches "gdt" here; any other string, null included, gives null.
     */
    private String getAppkeyPrivate(String keyType) {
        String key = null;
        if (getConfigPrivate() != null) {
            if (AD_PLATFORM_GDT.equalsIgnoreCase(keyType)) {
                key = getConfigPrivate().getAppKeyGDT();
            } else if (AD_PLATFORM_IXDETRO.equalsIgnoreCase(keyType) ) {
                key = getConfigPrivate().getAppKeyIxdetro();
            } else if (AD_PLATFORM_ANZHI.equalsIgnoreCase(keyType)) {
                key = getConfigPrivate().getAppKeyAnzhi();
            }
        }
        return key;
    }

    /**
     * The list comes straight from the config object, so changes a caller makes to it affect later
     * lookups.
     */
    private ArrayList<String> getSortPrivate(PosType type) {
        if (getConfigPrivate() == null) {
            return new ArrayList<>();
        }
        if (type == PosType.Splash) {
            return getConfigPrivate().getSortSplash();
        } else if (type == PosType.Appwall) {
            return getConfigPrivate().getSortAppwall();
        } else if (type == PosType.ListRaw) {
            return getConfigPrivate().getSortList();
        } else if (type == PosType.ListRawVertical){
            return getConfigPrivate().getSortListVertical();
        } else if (type == PosType.HomeRect) {
            return getConfigPrivate().getSortHomeRect();
        } else if (type == PosType.DetailRaw) {
            return getConfigPrivate().getSortDetail();
        } else if (type == PosType.AppStartPopWindow) {
            return getConfigPrivate().getSortAppStart();
        } else if (type == PosType.Float) {
            return getConfigPrivate().getSortFloat();
        }
        // Reached by types without a branch, currently Comment.
        return  new ArrayList<>();
    }

    /**
     * Mirrors getSortPrivate branch for branch; the two must stay in step, since getPosIdPrivate
     * reads one through the other.
     */
    public HashMap<String, String> getPosIdMapPrivate(PosType type) {
        if (getConfigPrivate() == null) {
            return  new HashMap<>();
        }

        if (type == PosType.Splash) {
            return getConfigPrivate().getPosidMapSplash();
        } else if (type == PosType.Appwall) {
            return getConfigPrivate().getPosidMapAppwall();
        } else if (type == PosType.ListRaw) {
            return getConfigPrivate().getPosidMapList();
        } else if (type == PosType.ListRawVertical){
            return getConfigPrivate().getPosidMapListVertical();
        } else if (type == PosType.HomeRect) {
            return getConfigPrivate().getPosidMapHomeRect();
        } else if (type == PosType.DetailRaw) {
            return getConfigPrivate().getPosidMapDetail();
        } else if (type == PosType.AppStartPopWindow) {
            return getConfigPrivate().getPosidMapAppStart();
        } else if (type == PosType.Float) {
            return getConfigPrivate().getPosidMapFloat();
        }
        return  new HashMap<>();
    }

    /**
     * Walks the platforms in sort order and returns the first one with a non-empty position id.
     * Sort ["gdt","ixdetro"] with map {ixdetro=123} gives ("ixdetro","123"). Null when nothing matches
     * or there is no config.
     */
    private Pair<String, String> getPosIdPrivate(PosType type) {
        Pair<String ,String> pair = null;

        if (getConfigPrivate() != null) {
            ArrayList<String> sortList = getSortPrivate(type);
            // Each sort entry is a platform name used as a key into the position id map of the
            // same type.
            for (String sort : sortList) {
                String posid = (getPosIdMapPrivate(type)).get(sort);
                // Skips platforms with no id, or an empty id, so a lower-priority platform that
                // has one is chosen instead.
                if (!TextUtils.isEmpty(posid) && !TextUtils.isEmpty(sort)) {
                    pair = new Pair<>(sort, posid);
                    break;
                }
            }

        }
        return pair;

    }

}
