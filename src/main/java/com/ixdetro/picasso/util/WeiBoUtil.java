/*
 * Holds one shared Weibo setup. initWeibo builds the AuthInfo, then runs CheckWeiboSDKValidTask
 * and creates the SsoHandler and the registered share API only if the task reports the SDK usable.
 * The checking flag is true from the start of initWeibo until the task's result arrives, and the
 * listener hears that result either way. Until a successful check completes, getWeiBoSsoHandler
 * and getWeiboShareAPI return null.
 */
package com.ixdetro.picasso.util;

import android.app.Activity;
import android.content.Context;

import com.ixdetro.picasso.task.common.CheckWeiboSDKValidTask;
import com.ixdetro.util.CrashlyticsUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiBoUtil {

    public interface OnInitListener{
        void finish(boolean isOk);
    }


    private SsoHandler mWeiBoSsoHandler = null ;
    private AuthInfo   mWeiboAuth = null ;
    private IWeiboShareAPI mWeiboShareAPI = null ;
    private boolean    mWeiboAuthChecking = false;

    public static final WeiBoUtil getInstance() {
        return WeiBoUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Holder class idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final WeiBoUtil INSTANCE = new WeiBoUtil();
    }

    private WeiBoUtil() {}

    /**
     * Kept after initWeibo returns, so a later initWeibo(activity) call without a listener still
     * reports to the last one set.
     */
    private OnInitListener mListener ;

    public void setOnInitListener(OnInitListener listener){
        mListener = listener;
    }


    /**
     * 初始化微博
     */
    public synchronized void initWeibo(final Activity activity , OnInitListener listener) {
        setOnInitListener(listener);
        initWeibo(activity);
    }

    public synchronized void initWeibo(final Activity activity){
        mWeiboAuth = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.app-site.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

        mWeiboAuthChecking = true ;
        CheckWeiboSDKValidTask checkWeiboSDKValidTask = new CheckWeiboSDKValidTask(activity){
            // Runs when the task finishes; the flag is cleared first, so isWeiboChecking is
            // already false when the listener is called.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                mWeiboAuthChecking = false ;

                if(aBoolean){
                    // Exceptions and Errors from the SDK setup are logged rather than thrown, and
                    // the listener is still told the check result.
                    try{
                        mWeiBoSsoHandler = new SsoHandler(activity, mWeiboAuth);
                        initSinaWeiboShare(activity) ; //微博初始化
                    }catch (Exception e){
                        CrashlyticsUtil.logException(e);
                    }catch(Error error){
                        CrashlyticsUtil.logException(error);
                    }

                }

                if(mListener != null){
                    mListener.finish(aBoolean);
                }
            }
        };

        checkWeiboSDKValidTask.execute();
    }



    /**
     * 微博初始化
     */
    private void initSinaWeiboShare(Context context){
        // Created and registered once; later initWeibo calls reuse the existing share API.
        if(mWeiboShareAPI == null){
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY" , false);
            mWeiboShareAPI.registerApp();
        }
    }

    public SsoHandler getWeiBoSsoHandler() {
        return mWeiBoSsoHandler;
    }

    public void setWeiBoSsoHandler(SsoHandler weiBoSsoHandler) {
        mWeiBoSsoHandler = weiBoSsoHandler;
    }

    public boolean isWeiboChecking() {
        return mWeiboAuthChecking;
    }

    public AuthInfo getWeiboAuth() {
        return mWeiboAuth;
    }

    public IWeiboShareAPI getWeiboShareAPI() {
        return mWeiboShareAPI;
    }

}
