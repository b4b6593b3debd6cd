/*
 * Installs a process-wide default uncaught exception handler that turns any crash into a JSON
 * report and posts it from a background task. The report holds device id, channel, app version,
 * brand, model, OS release, a millisecond timestamp, and a message built from the exception text
 * and one stack trace. Call initCrashExceptionHandler once and early; a later call replaces the
 * handler, since setDefaultUncaughtExceptionHandler keeps only one.
 */
package com.ixdetro.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.task.AsyncTaskNew;

import java.util.HashMap;

import org.json.JSONObject;

public class CrashUtil {

    public static void initCrashExceptionHandler(final Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable ex) {
                String did = DeviceUtil.getUniqueID(context.getApplicationContext());
                String channel = CtxUtil.getUmengChannel(context.getApplicationContext());
                String version = CtxUtil.getVersionName(context.getApplicationContext());
                String brand = DeviceUtil.getBrand();
                String model = DeviceUtil.getModel();
                String system = Build.VERSION.RELEASE;
                String msg = "";

                LogUtil.i("test", "uncaughtException", "ex toString = " + ex.toString());
                msg = msg + ex.toString() + "\n";
                StackTraceElement[] stackArray = null;
                // The cause's frames are preferred, and the exception's own frames are used when
                // there is no cause or its trace is empty. Example: a RuntimeException wrapping an
                // IOException gives the RuntimeException's text followed by the IOException's
                // frames.
                if (ex.getCause() != null) {
                    stackArray = ex.getCause().getStackTrace();
                }
                if (stackArray == null || stackArray.length == 0) {
                    stackArray = ex.getStackTrace();
                }
                for (StackTraceElement element : stackArray) {
                    msg = msg + element.toString() + "\n";
                    LogUtil.i("test", "uncaughtException", "element toString = " + element.toString());
                }
                LogUtil.e("test", "uncaughtException", "msg = " + msg);

                JSONObject jsonObject = new JSONObject();
                // A JSONException from put is swallowed, which leaves the object with the fields
                // added before it.
                try {
                    jsonObject.put("did", did);
                    // ctm is the crash time as a string of epoch milliseconds.
                    jsonObject.put("ctm", System.currentTimeMillis() + "");
                    jsonObject.put("channel", channel);
                    jsonObject.put("version", version);
                    jsonObject.put("brand", brand);
                    jsonObject.put("model", model);
                    jsonObject.put("tag", "test");
                    jsonObject.put("msg", msg);
                    jsonObject.put("system", system);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                final HashMap<String, String> param = new HashMap<String, String>();
                // The whole report goes as one form field named key that holds the JSON text.
                param.put("key", jsonObject.toString());

                LogUtil.e("test", "uncaughtException", "param = " + param.toString());

                // 上报崩溃信息
                try {
                    // The post runs on a background thread through AsyncTaskNew; exceptions and
                    // errors there are only printed, so a failed report is not thrown back into
                    // the handler.
                    new AsyncTaskNew<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            LogUtil.e("test", "uncaughtException", "onPreExecute");
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                String result = NetUtil.requestPostData(context.getApplicationContext(), "http://analytics.example/v2/app/crash", param);
                                LogUtil.i("test", "result = " + result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                    }.execute();
                } catch (Exception e){
                    e.getStackTrace();
                }
            }
        });
    }
}
