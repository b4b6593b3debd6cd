/*
 * Reports the device's push registration token to a server whenever the logged-in user or the push
 * ID changes. onChange comes from DataObserver and sorts a user-ID change into login, logout or
 * neither. notifyPushToken then builds a form with device ID, user ID, token, action, push type
 * and app version, and posts it on a new background thread. The singleton needs a Context from
 * init before anything is sent; clean or destory drop it, and later reports are skipped quietly.
 * checkPushIdChange keeps the last seen token in preferences and starts a report only when the
 * token differs.
 */
package com.ixdetro.picasso.observer;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class PushDataObserver extends DataObserver {
    public static final String TAG = PushDataObserver.class.getSimpleName();
    
    /**
     * Change type for a user-ID change; oldParam and newParam are then the previous and new user
     * IDs.
     */
    public static final int TYPE_UID = 1;
    
    /**
     * Change type for a push-ID change; the old and new values are ignored and the current state
     * is reported instead.
     */
    public static final int TYPE_PUSHID = 2;
    
    //登录时调用
    private static final String LOGIN_ACTION = "login";
    
    //退出时调用
    private static final String LOGOUT_ACTION = "logout";
    
    //普通调用
    private static final String NORMAL_ACTION = "normal";
    
    /**
     * Shared by every call on the singleton; it is null until init and again after clean, and
     * while null notifyPushToken returns without sending.
     */
    private Context mContext;
    
    private static PushDataObserver INSTANCE = new PushDataObserver();
    private PushDataObserver(){
    }
    
    public static PushDataObserver getInstance(){
        return INSTANCE;
    }
    
    public void init(Context context){
        mContext = context;
    }
    
    @Override
    public void onChange(int type, String oldParam, String newParam) {
        try {
            if(type == TYPE_UID){
                if (TextUtils.isEmpty(oldParam) && !TextUtils.isEmpty(newParam)) {//login
                    notifyPushToken(LOGIN_ACTION, UserUtil.getInstance().getUid());
                } else if (!TextUtils.isEmpty(oldParam) && TextUtils.isEmpty(newParam)) {//logout
                    notifyPushToken(LOGOUT_ACTION, oldParam);
                } else {//normal
                    normalAction();
                }
            }else if(type == TYPE_PUSHID){
                //normal
                normalAction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e){
            e.printStackTrace();
        }
        
        LogUtil.i(TAG, "onChange type="+type + " oldId="+oldParam + " newId="+newParam);
    }
    
    /**
     * Picks the action from the current UserUtil state: with no user it sends "normal" with an
     * empty uid, and with a logged-in user it sends "login" with that uid.
     */
    private void normalAction(){
        if(TextUtils.isEmpty(UserUtil.getInstance().getUid())){
            //normal
            notifyPushToken(NORMAL_ACTION, UserUtil.getInstance().getUid());
        }else{
            //login
            notifyPushToken(LOGIN_ACTION, UserUtil.getInstance().getUid());
        }
    }
    
    
    /**
     * Returns early when no Context is set or the push token is empty. If either lookup throws,
     * did and token stay as empty strings, so a failed token lookup also ends in the empty-token
     * return.
     */
    private void notifyPushToken(final String action, final String uid) {
        if (mContext == null) {
            return;
        }
        final Map<String, String> requestParams = new HashMap<String, String>();
        String did = "";
        String token = "";
        try {
            did = DeviceUtil.getUniqueID(mContext);
            token = UmengRegistrar.getRegistrationId(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(token)) {
            LogUtil.i(TAG, "notifyPushToken token = "+token);
            return;
        } else {
            requestParams.put("did", did);
            requestParams.put("uid", uid);// 用户名
            requestParams.put("token", token);// 推送码
            requestParams.put("action", action);// 操作
            requestParams.put("push_type", "umeng");// 推送类型
            // 应用版本
            requestParams.put("version", "" + CtxUtil.getVersionCode(mContext));
            LogUtil.i(TAG, "notifyPushToken did=" + requestParams.get("did")
                    + " uid=" + requestParams.get("uid") + " token=" + requestParams.get("token") + " action=" + requestParams.get("action"));

            // The POST runs on its own thread, so onChange returns before the server answers; the
            // response is only logged and the request is not retried.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = NetUtil.requestPostData(mContext,
                            UrlUtil.getPushNotifyTokenUrl(), requestParams);
                    LogUtil.i(TAG, "notifyPushToken response=" + response);
                }
            }).start();
        }
    }
    
    public void clean(){
        mContext = null;
    }
    
    /**
     * Static shortcut that clears the singleton's Context; the instance itself stays and can be
     * given a Context again through init.
     */
    public static void destory(){
        if(INSTANCE != null){
            INSTANCE.clean();
        }
    }
    
    
 // 检查推送 PushId 是否改变，如果改变上传PushId
    public synchronized void checkPushIdChange(Context context) {
        // The new ID is saved before the comparison. The comparison ignores case, and an empty
        // current ID leaves the stored value unchanged and reports nothing. The method is
        // synchronized, so concurrent callers cannot both read the same old ID and report one
        // change twice.
        String KEY_PUSH_TOKEN = "key_push_token";
        
        // 从旧从存中取出上一次的 PushID
        String oldPushId = PrefUtil.getString(context, KEY_PUSH_TOKEN, "");
        // 获取当前 PushID
        String newPushId = UmengRegistrar.getRegistrationId(context);
        if (!TextUtils.isEmpty(newPushId)) {
            // 保存当前 PushID 到旧从存
            PrefUtil.putString(context, KEY_PUSH_TOKEN, newPushId);
            if (TextUtils.isEmpty(oldPushId)) {
                oldPushId = "";
            }
            // 如果PushId改变，上传PushID
            if (!oldPushId.equalsIgnoreCase(newPushId)) {
                // Empty strings are enough because TYPE_PUSHID ignores the parameters and
                // normalAction reports the current state.
                onChange(TYPE_PUSHID, "", "");
            }
        }
    }
    
}
