/*
 * Turns push payloads, given either as a JSON string or as a UMessage, into a system notification
 * that opens a view intent when tapped. Both showNotification overloads wrap the payload in a
 * PushMsgbean. getNotification then asks getContentPendingIntent for the tap target and builds the
 * notification only if that target exists. A user-profile action aimed at anyone other than the
 * logged-in user yields no intent, so nothing is posted. Every notification is posted with id 0,
 * so a new one replaces the one still shown.
 */
package com.ixdetro.picasso.model.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

    /**
     * Prefix that marks an action as opening a user profile; isUserInfoAction and isCurrentUser
     * compare actions against it.
     */
    private static final String SCHEME_USER = "androidesk://user";
    private static final String tag = PushManager.class.getSimpleName();

    /**
     * 展示推送消息
     * 
     * @param ctx
     * @param content
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context ctx, String content) {
        LogUtil.i(tag, "context = " + ctx);
        PushMsgbean pushMsgbean = new PushMsgbean(content);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(ctx, pushMsgbean);
        // getNotification returns null when the bean yields no tap target, and nothing is posted
        // then.
        if (null == notification) {
            LogUtil.i(tag, "invalid notification");
        } else {
            nm.notify(0, notification);
        }
    }

    /**
     * 展示推送消息
     * 
     * @param ctx
     * @param msg
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context ctx, UMessage msg) {
        LogUtil.i(tag, "context = " + ctx);
        // Same flow as the string overload; only the way the bean is filled differs.
        PushMsgbean pushMsgbean = new PushMsgbean(msg);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(ctx, pushMsgbean);
        if (null == notification) {
            LogUtil.i(tag, "invalid notification");
        } else {
            nm.notify(0, notification);
        }
    }

    /**
     * 消息转换成PendingIntent
     * 
     * @param ctx
     * @param pushMsgbean
     * @return
     */
    public static PendingIntent getContentPendingIntent(Context ctx, PushMsgbean pushMsgbean) {
        PendingIntent contentIntent = null;
        // A null bean gives a null intent, which getNotification treats as nothing to show.
        if (null != pushMsgbean) {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            LogUtil.i(tag, "action = " + pushMsgbean.getAction());
            if (!TextUtils.isEmpty(pushMsgbean.getAction())) {
                String action = pushMsgbean.getAction();
                // Only actions beginning with androidesk become intent data; any other non-empty
                // action is ignored and the intent falls back to the main screen.
                if (action.startsWith("androidesk")) {
                    if (isUserInfoAction(action) && !isCurrentUser(ctx, action)) {
                        return contentIntent;
                    }
                    openUrlIntent.setData(Uri.parse(pushMsgbean.getAction()));
                    // The raw action also travels as the action extra alongside the data URI.
                    openUrlIntent.putExtra("action", pushMsgbean.getAction());
                    LogUtil.i(tag, openUrlIntent.getDataString());
                }
            }

            // 如果Data为空，则为了防止启动空白页面，intent指向主页
            if (null == openUrlIntent.getData() || TextUtils.isEmpty(openUrlIntent.getData().toString())) {
                openUrlIntent.setClass(ctx, MainActivity.class);
            }
            contentIntent = PendingIntent.getActivity(ctx, 0, openUrlIntent, 0);
        }
        return contentIntent;
    }

    /**
     * 如果是当前用户返回true，否则返回false
     * 
     * @param ctx
     * @param action
     * @return
     */
    private static boolean isCurrentUser(Context ctx, String action) {
        // True only for a user action whose string ends with the logged-in uid; an empty or null
        // uid gives false.
        boolean isCurrentUser = false;
        if (isUserInfoAction(action)) {
            String uid = UserUtil.getLoginUid(ctx, null);
            if (!TextUtils.isEmpty(uid) && action.endsWith(uid)) {
                isCurrentUser = true;
            }
        }
        return isCurrentUser;
    }

    /**
     * 判断用户action
     * 
     * @param action
     * @return
     */
    private static boolean isUserInfoAction(String action) {
        // Null and empty actions are rejected before the prefix check.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        return action.startsWith(SCHEME_USER);
    }

    /**
     * 生成notification
     * 
     * @param ctx
     * @param pushMsgbean
     * @return
     */
    private static Notification getNotification(Context ctx, PushMsgbean pushMsgbean) {
        Notification notification = null;
        if (null != pushMsgbean) {
            // No tap target means no notification, which is how filtered user pushes are
            // suppressed.
            PendingIntent contentIntent = getContentPendingIntent(ctx, pushMsgbean);
            if (null == contentIntent) {
                return notification;
            }
            // The title serves as both ticker text and content title.
            String ticker = pushMsgbean.getTitle();
            String title = pushMsgbean.getTitle();
            String text = pushMsgbean.getContent();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentIntent(contentIntent);
            builder.setTicker(ticker);
            builder.setContentTitle(title);
            builder.setContentText(text);
            notification = builder.build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Sound and vibration are added only when the push asks for them, OR-ed into defaults
            // so the other bits are kept.
            if (pushMsgbean.isVoice()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (pushMsgbean.isVibrate()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        return notification;
    }

    /**
     * Flat holder for one push, filled by either constructor; fields a constructor does not fill
     * stay null or false.
     */
    public static class PushMsgbean {
        private String mTitle;
        private String mContent;
        private String mAction;
        private boolean mVoice;
        private boolean mVibrate;
        private boolean mDelete;

        /**
         * Malformed JSON is only printed, leaving every field null or false; for valid JSON,
         * optString yields an empty string and optBoolean false for absent keys.
         */
        public PushMsgbean(String content) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != json) {
                mTitle = json.optString("title");
                mContent = json.optString("content");
                mAction = json.optString("action");
                mVoice = json.optBoolean("voice");
                mVibrate = json.optBoolean("vibrate");
                mDelete = json.optBoolean("delete");
            }
        }

        /**
         * A null message leaves all fields unset. mContent takes the message's custom payload, and
         * mDelete is never filled on this path, so isDelete returns false.
         */
        public PushMsgbean(UMessage msg) {
            if (null != msg) {
                mTitle = msg.title;
                mContent = msg.custom;
                LogUtil.i(tag, "msg extra = " + msg.extra);
                // The action is read from the extra map under the key action, the same key the
                // JSON form uses.
                mAction = msg.extra.get("action");
                try {
                    mVoice = msg.play_sound;
                    mVibrate = msg.play_vibrate;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public String getContent() {
            return mContent;
        }

        public String getAction() {
            return mAction;
        }

        public boolean isVoice() {
            return mVoice;
        }

        public boolean isVibrate() {
            return mVibrate;
        }

        public boolean isDelete() {
            return mDelete;
        }
    }
}
