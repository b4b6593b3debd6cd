package com.selrotor;

import android.content.Context;
import android.content.Intent;

import com.codec.cipher.CharPairTransform;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.network.NetworkManager;
import com.selrotor.core.network.PostRequestWithJsonResponse;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.util.JsonHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckTask extends LoadTask {
    private static final Logger logger = new Logger();
    private static long keyMultiplier = -2874586134730918932L;
    private static char[] encodedChars = "".toCharArray();
    private static boolean updateInProgress = false;
    private boolean alreadyRunning = false;
    private boolean forceCheck = false;
    private ProfileStore updateConfig;
    private int resultCode = ResultKind.FAILURE_CODE;

    //检查是否已有更新在进行，强制请求时标记为进行中
    UpdateCheckTask(boolean force) {
        if (updateInProgress) {
            this.alreadyRunning = true;
        }
        if (force) {
            updateInProgress = true;
        }
        this.forceCheck = force;
    }

    @Override
    protected final int getResultCode() {
        try {
            if (alreadyRunning) {
                return ResultKind.FAILURE_CODE;
            } else {
                updateConfig = PreferenceStore.createJobStorage(this.getContext());
                int result = requestUpdateInfo();
                if (result == ResultKind.SUCCESS_CODE) {
                    logger.user(decodeString('\u0000', 11, 0).intern());
                } else {
                    logger.user(decodeString('\uac44', 9, 11).intern());
                }
                return result;
            }
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            logger.e(e, decodeString('\u9cbc', 18, 20).intern());
            return this.resultCode;
        }
    }

    //请求更新信息
    private int requestUpdateInfo() throws InterruptedException, IllegalAccessException, ClassNotFoundException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        logger.i(decodeString('\u53e3', 29, 38).intern());

        this.resultCode = ResultKind.FAILURE_CODE;

        PostRequestWithJsonResponse request;
        String postParams;
        final CountDownLatch responseLatch;

        responseLatch = new CountDownLatch(1);
        //构建POST请求数据
        try {
            postParams = buildRequestParams();
        } catch (IllegalAccessException e) {
            CaughtExceptionManager.handleException(e);
            logger.e(e, decodeString('\ub27c', 21, 67).intern());
            postParams = null;
        }
        //数据不为空则向服务器发起请求，并设定回调函数
        if (postParams != null) {
            logger.i(decodeString('\ue341', 38, 88).intern());
            String identifier = ProfileFactory.getIdentifier(getContext());
            String revision = String.valueOf(ProfileFactory.getRevision(getContext()));
            int version = EulaPopupManager.getInstance(getContext()).getValue();
            String format = String.format(Locale.ENGLISH, decodeString('\0', 14, 485).intern(), updateConfig.formatLabel(identifier), revision, decodeString('\0', 2, 499).intern(), version);
            final UpdateCheckTask task = this;
            request = RequestFactory.createRequest(updateConfig.isEnabled(), false, false, format, postParams, new NetworkCallback() {
                private static char firstKey = '\ud295';
                private static char secondKey = '\udd1c';
                private static char fourthKey = '\uc37e';
                private static char thirdKey = '\u32ec';

                @Override
                public final void onFinished(Object result) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        logger.i(decodeMessage("").intern());
                        try {
                            SettingsMap parseSettings = SettingsStore.parser.parse(jsonObject);

                            if (parseSettings == null) {
                                logger.w(decodeMessage("").intern());
                                return;
                            }

                            final ProfileStore updateConfig = PreferenceStore.createJobStorage(task.getContext());
                            final String accountId = updateConfig.getAccountId();
                            String newAccountId = parseSettings.getString(decodeMessage("").intern());
                            if (newAccountId == null) {
                                newAccountId = decodeMessage("").intern();
                                logger.w(decodeMessage("").intern() + newAccountId);
                            } else {
                                logger.i(decodeMessage("").intern(), newAccountId);
                            }

                            //如果新旧id相同
                            if (newAccountId.equals(accountId)) {
                                //非强制请求时直接返回成功
                                if (!task.forceCheck) {
                                    task.resultCode = ResultKind.SUCCESS_CODE;
                                    return;
                                }
                            }

                            if (!task.forceCheck) {
                                //保存新的id和设置
                                updateConfig.update(newAccountId, parseSettings);
                                PreferenceStore.scheduleWindowJob(task.getContext());

                                Intent updateIntent = new Intent(decodeMessage("").intern());

                                LocalMessagesManager.getInstance(task.getContext()).sendBroadcast(updateIntent);
                                task.resultCode = ResultKind.SUCCESS_CODE;
                            } else {
                                applyUpdate(task, parseSettings);
                            }
                        } catch (JSONException e) {
                            logger.e("");
                            return;
                        } catch (IllegalAccessException e) {
                            logger.e("");
                            return;
                        } catch (InstantiationException e) {
                            logger.e("");
                            return;
                        } catch (ClassNotFoundException e) {
                            logger.e("");
                            return;
                        }
                    } finally {
                        responseLatch.countDown();
                    }
                }

                @Override
                public final void onError(Object error) {
                    BaseNetworkError networkError = (BaseNetworkError) error;
                    if (networkError.getStatusCode() != 304) {
                        logger.w(decodeMessage("").intern());
                    } else {
                        logger.i(decodeMessage("").intern());
                        UpdateCheckTask.this.resultCode = ResultKind.SUCCESS_CODE;
                    }
                    responseLatch.countDown();
                }

                //成对解码字符，解码后的首字符为字符串长度
                private static String decodeMessage(String encoded) {
                    char[] input;
                    if (encoded != null) {
                        input = encoded.toCharArray();
                    } else {
                        input = null;
                    }

                    char[] output = new char[input.length];
                    char[] pair = new char[2];
                    int i = 0;
                    while (i < input.length) {
                        pair[0] = input[i];
                        pair[1] = input[i + 1];
                        CharPairTransform.transform(pair, firstKey, secondKey, thirdKey, fourthKey);
                        output[i] = pair[0];
                        output[i + 1] = pair[1];
                        i += 2;
                    }

                    char count = output[0];
                    return new String(output, 1, count);
                }
            });
            this.logger.d(decodeString('\u9e4e', 39, 126).intern());
            JobManagerHelper.setErrorHandler(new PreferenceStore());
            //强制请求时新建NetworkManager，否则通过JobManagerHelper获取
            INetworkManager manager;
            if (this.forceCheck) {
                manager = NetworkManager.createInstance(StringConstants.value, null);
            } else {
                manager = JobManagerHelper.getManager(StringConstants.value, PreferenceStore.createInitializer(getContext()));
            }

            if (manager != null && !manager.isStarted()) {
                CountDownLatch latch2 = new CountDownLatch(1);

                manager.start(getContext(), new UpdateCheckTask$3(this, latch2));

                latch2.await(10, TimeUnit.SECONDS);
            }
            if (manager != null) {
                manager.addToRequestQueue(request);
                logger.d(decodeString('\ufa1f', 29, 165).intern());
                responseLatch.await(30, TimeUnit.SECONDS);
                logger.d(decodeString('\uf704', 34, 194).intern());
            }
        }

        if (forceCheck) {
            updateInProgress = false;
        }
        return this.resultCode;
    }

    //验证证书能否用于创建SSLSocketFactory
    private static boolean verifyCertificate(String url, JobInitializer initializer) {
        try {
            return SecureUtility.sslSocketFactory(url, initializer.getKeyStore()) != null;
        } catch (Throwable t) {
            logger.e(t, decodeString('\ud5cf', 18, 361).intern());
            return false;
        }
    }

    //构建POST请求的内容
    private String buildRequestParams() throws IllegalAccessException, ClassNotFoundException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Create the request params from the app context and add others:
        Map<String, Object> result = AppContext.getInstance().getParams();
        Map<String, Object> other = new HashMap<>(1);
        result.put(decodeString('\0', 1, 383).intern(), Integer.valueOf(decodeString('\uef27', 4, 379).intern()).intValue());
        boolean enabled = PreferenceStore.createPreferences(getContext()).getBoolean(decodeString('\0', 4, 501).intern(), true);

        other.put(decodeString('\0', 2, 505).intern(), enabled ? 1 : 0);
        //写入证书后五位
        String str = PreferenceStore.createInitializer(getContext()).getCert();
        other.put(decodeString('\0', 2, 228).intern(), str.substring(str.length() - 5));
        //写入EULA值
        other.put(decodeString('\0', 2, 499).intern(), String.valueOf(EulaPopupManager.getInstance(getContext()).getValue()));
        //强制请求时写入额外标记
        if (this.forceCheck) {
            other.put(decodeString('\0', 1, 507).intern(), 1);
        }

        this.logger.v(decodeString('\0', 56, 384).intern(), Integer.valueOf(Integer.valueOf(decodeString('\uef27', 4, 379).intern()).intValue()).toString());
        result.putAll(other);

        try {
            return JsonHelper.toJSON(result).toString();
        } catch (JSONException e) {
            CaughtExceptionManager.handleException(e);
            this.logger.e(e, decodeString('\u63ba', 45, 440).intern(), Integer.valueOf(Integer.valueOf(decodeString('\uef27', 4, 379).intern()).intValue()).toString());
        } catch (OutOfMemoryError e) {
            CaughtExceptionManager.handleException(e);
            this.logger.e(e, decodeString('\u63ba', 45, 440).intern(), Integer.valueOf(Integer.valueOf(decodeString('\uef27', 4, 379).intern()).intValue()).toString());
        }
        return null;
    }

    private static void applyUpdate(UpdateCheckTask task, SettingsMap settings) {
        String certificate = settings.getString(decodeString('\0', 2, 228).intern());
        if (certificate != null) {
            try {
                JobInitializer initializer = PreferenceStore.createInitializer(task.getContext());
                if (verifyCertificate(certificate, initializer)) {
                    initializer.onUpdate(certificate);
                    Intent updateIntent = new Intent(decodeString('\0', 36, 230).intern());
                    LocalMessagesManager.getInstance(task.getContext()).sendBroadcast(updateIntent);
                    task.resultCode = ResultKind.SUCCESS_CODE;

                } else {
                    logger.error(decodeString('\u35f2', 35, 266).intern());
                }
            } catch (Throwable t) {
                logger.e(decodeString('\u4655', 10, 301).intern());
            }
        } else {
            logger.error(decodeString('\u76b3', 50, 311).intern());
        }
    }

    //按位置异或解码字符表中的字符串
    private static String decodeString(char key, int length, int start) {
        char[] output = new char[length];
        for (int i = 0; i < length; i++) {
            output[i] = (char) (key ^ encodedChars[i + start] ^ ((long) i) * keyMultiplier);
        }
        return new String(output);
    }
}
