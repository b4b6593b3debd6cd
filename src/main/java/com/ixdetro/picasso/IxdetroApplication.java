/*
 * Application subclass that sets up process-wide services in onCreate. These are a push agent
 * whose handler turns custom message payloads into notifications, a feedback API, the file
 * downloader, the LitePal database, and a ConfigMapLoader request with refresh enabled. It also
 * holds shared mutable state (the app list, session string, sync flag and download id) that other
 * code reaches through getInstance. It stores a package list as JSON through SlPrefs and lazily
 * creates one DialogConfig shared by the whole process.
 */
package com.ixdetro.picasso;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.ixdetro.http.config.ConfigMapLoader;
import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.picasso.model.manager.PushManager;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.LogUtil;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IxdetroApplication extends Application {
    private static final String tag = "IxdetroApplication";
    public List<AppBean> mAllAppItems = new ArrayList<>();
    public String mSession = "" ;
    private PushAgent mPushAgent;
    /**
     * Static, so the single DialogConfig outlives any Activity and is built from whichever context
     * first asks for it.
     */
    private static DialogConfig dialogConfig;
    public boolean isSyncFavWp = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mPushAgent = PushAgent.getInstance(this);
        //调试开关
        mPushAgent.setDebugMode(Const.PARAMS.DEBUG);
        //设置自定义消息监听
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context , final UMessage msg) {
                //消息带有custom内容时显示通知
                LogUtil.i(tag ,"dealWithCustomMessage msg = " + msg);
                // Push messages without custom content produce no notification.
                if (msg != null) {
                    if(!TextUtils.isEmpty(msg.custom)) {
                        PushManager.showNotification(context ,msg.custom);
                    }
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        //阿里百川-意见反馈
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");

        FileDownloader.init(getApplicationContext());

        LitePal.initialize(this);

        new ConfigMapLoader(this).enableRefresh(true).request();
    }

    public String getSession() {
        return mSession;
    }

    public void setSession(String mSession) {
        this.mSession = mSession;
    }

    /*
    *  保存应用包名至sharepreference
    */
    public void saveAppPkgs(List<String> pkgs) {
        Gson pkgGson = new Gson();
        // The list is stored as a JSON array string, for example ["a.b","c.d"].
        String pkgJson = pkgGson.toJson(pkgs);
        SlPrefs.setNotificationPkgList(getApplicationContext(), pkgJson);
    }

    public  List<String> getMyAppPkgs() {
        String json = SlPrefs.getNotificationPkgList(getApplicationContext());
        Gson gson=new Gson();
        Type type = new TypeToken<List<String>>() {}.getType();
        // Gson returns null when the stored JSON is null or empty, so callers can receive null
        // instead of an empty list.
        List<String>  pkgs= gson.fromJson(json, type);
        return pkgs;
    }

    public static IxdetroApplication getInstance(Context context) {
        // The cast assumes the process's Application object is this class; any other class causes
        // a ClassCastException.
        return (IxdetroApplication) context.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate runs, makes classes in secondary dex files available to
        // the library setup in onCreate.
        MultiDex.install(this);
    }

    public static DialogConfig getDialogConfig(Context context) {
        // Created on the first call and then cached; later calls ignore their context, so the
        // config values are those read at first creation.
        if (dialogConfig == null) {
            dialogConfig = new DialogConfig(context);
        }
        return dialogConfig;
    }

    public String splashDownApkId = "";

}
