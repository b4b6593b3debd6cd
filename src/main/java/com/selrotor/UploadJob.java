/*
 * Runs a background job that sends cached JSON requests to a server or, when the stored profile is
 * not enabled, hands the work to an UploadScheduler. getResultCode first obtains and starts a
 * network manager. It then blocks on doneLatch until RequestCallback or this class's listener
 * methods count it down, the job is canceled, or a timeout expires. The package-private fields are
 * the state shared with RequestCallback: the cache, the bucket of requests taken from it, the
 * result code and the latch.
 */
package com.selrotor;

import android.os.Build;

import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.log.Logger;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.PostRequestWithJsonResponse;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.Utility;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class UploadJob extends LoadTask implements UploadScheduler.IUploadListener {
    JsonRequestBucket pendingRequests;
    BaseRestrictedFolder requestCache;
    private ProfileStore connectionInfo;
    private INetworkManager networkManager;
    private UploadScheduler backupUploader;
    /**
     * Starts at count 1, so a single countDown from a callback, a cancellation or an idle signal
     * releases the waiter.
     */
    CountDownLatch doneLatch = new CountDownLatch(1);
    /**
     * Defaults to failure, so a timeout with no callback leaves failure recorded.
     */
    int resultCode = ResultKind.FAILURE_CODE;
    private static char[] keyChars;
    private static long keySeed;
    static final Logger logger;

    @Override
    protected final int getResultCode() {
        logger.d(System.identityHashCode(this) + decrypt('\0', 25, 0).intern());
        try {
            JobManagerHelper.setErrorHandler(new PreferenceStore());
            INetworkManager networkManager = JobManagerHelper.getManager(decrypt('\0', 3, 99).intern(),
                    PreferenceStore.createInitializer(getContext()));
            // Only a manager that has not yet started is started here, with a wait of up to 10
            // seconds for ManagerStartCallback. The wait's result is not checked, so work
            // continues after a timeout.
            if (null != networkManager && !networkManager.isStarted()) {
                CountDownLatch latch = new CountDownLatch(1);
                networkManager.start(getContext(), new ManagerStartCallback(this, latch));
                latch.await(0xa, TimeUnit.SECONDS);
            }
            this.networkManager = networkManager;
        } catch (Exception e) {
            logger.e(e, decrypt('\u4a07', 10, 25).intern());
        }
        if (null != networkManager) {
            try {
                // Created once per job instance and reused on later calls.
                if (null == connectionInfo) {
                    connectionInfo = PreferenceStore.createJobStorage(getContext());
                }
            } catch (Exception e) {
                logger.e(e, decrypt('\0', 12, 35).intern());
            }
            if (null != connectionInfo && connectionInfo.isEnabled()) {
                logger.d(decrypt('\0', 39, 60).intern());
                try {
                    // The cache folder sits in the app's files directory under an MD5-hashed name,
                    // with a size limit of 10485760 bytes (10 MiB) passed to the folder.
                    requestCache = new BaseRestrictedFolder<JsonRequestItem>(new File(getContext()
                            .getFilesDir(), Utility.md5(decrypt('\0', 3, 99).intern())), 10485760L);
                    // collectValidRequests returns a bucket even when the cache is empty.
                    pendingRequests = collectValidRequests();
                    if (null != pendingRequests) {
                        networkManager.start(getContext());
                        String requestUrl = pendingRequests.getUrl();
                        boolean enabled = connectionInfo.isEnabled();
                        boolean active = connectionInfo.isActive();
                        String jsonData = pendingRequests.getJsonData();
                        logger.d(decrypt('\0', 43, 344).intern());
                        PostRequestWithJsonResponse request = RequestFactory.createRequest(enabled, active, true, requestUrl, jsonData, new RequestCallback(this));
                        networkManager.addToRequestQueue(request, decrypt('\0', 21, 102).intern());
                        // Blocks until RequestCallback reports; resultCode then holds its outcome.
                        waitForLatch();
                    } else {
                        resultCode = ResultKind.SUCCESS_CODE;
                    }
                } catch (Exception e) {
                    logger.e(e, decrypt('\0', 24, 123).intern());
                }
            } else {
                logger.d(decrypt('\0', 34, 147).intern());
                try {
                    // A fresh latch with count 1, so an earlier countDown does not release this
                    // wait at once.
                    doneLatch = new CountDownLatch(1);
                    backupUploader = new UploadScheduler(decrypt('\0', 3, 99).intern(), getContext(), networkManager, this);
                    backupUploader.start();
                    waitForLatch();
                    backupUploader.stop();
                    // Set after the wait whatever the listener reported, overwriting a failure set
                    // by onError or onSuccess.
                    resultCode = ResultKind.SUCCESS_CODE;
                } catch (Exception e) {
                    logger.e(e, decrypt('\0', 19, 181).intern());
                }
            }
        }
        logger.d(decrypt('\0', 12, 35).intern(), new Object[]{decrypt('\u77ee', 6, 54).intern()});
        // Returns the constant 2 on every path that reaches here; resultCode is not what is
        // returned.
        return 2;
    }

    private void waitForLatch() throws InterruptedException {
        // API 24 (N) and newer wait up to 5 minutes, older versions up to 2 minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logger.d(decrypt('\0', 26, 200).intern());
            doneLatch.await(0x5, TimeUnit.MINUTES);
        } else {
            logger.d(decrypt('\0', 26, 226).intern());
            doneLatch.await(0x2, TimeUnit.MINUTES);
        }
        // A count above zero means the wait ended by timeout rather than by a countDown.
        if (0 < doneLatch.getCount()) {
            logger.w(decrypt('\uc189', 35, 252).intern());
        }
    }

    @Override
    protected final void onCancelJob() {
        logger.d(System.identityHashCode(this) + decrypt('\0', 26, 287).intern());
        super.onCancelJob();
        // Counting down lets a thread blocked in waitForLatch return early.
        if (null != doneLatch) {
            doneLatch.countDown();
        }
    }

    /**
     * Reads items with peek, which leaves them in the cache. Items that report invalid are
     * deleted; all others, including null, go into the bucket with their key. A key whose item
     * fails to deserialize is logged, stays in the cache and is not added.
     */
    private JsonRequestBucket collectValidRequests() {
        JsonRequestBucket bucket = new JsonRequestBucket();
        for (String key : (Set<String>) requestCache.keysSet()) {
            try {
                JsonRequestItem request = (JsonRequestItem) requestCache.peek(key);
                if (null != request && !request.isValid()) {
                    requestCache.remove(key);
                } else {
                    bucket.addItem(request, key);
                }
            } catch (SerializeException e) {
                logger.e(e, decrypt('\0', 31, 313).intern());
            }
        }
        return bucket;
    }

    @Override
    public final boolean isCancelled() {
        // Returns true while the job is neither canceled nor finished.
        return !isCanceled() && !isFinished();
    }

    @Override
    public final void onIdle(boolean isEmpty) {
        logger.d(decrypt('\udd95', 34, 387).intern(), isEmpty);
        doneLatch.countDown();
    }

    @Override
    public final void onError(Throwable error) {
        resultCode = ResultKind.FAILURE_CODE;
        logger.e(error, decrypt('\0', 8, 421).intern());
        doneLatch.countDown();
    }

    @Override
    public final void onSuccess() {
        // Records failure, although the scheduler path sets success once its wait ends.
        resultCode = ResultKind.FAILURE_CODE;
        doneLatch.countDown();
    }

    // Decodes an obfuscated string from the key table
    private static String decrypt(char key, int length, int offset) {
        char[] cArray = new char[length];
        for (int i = 0x0; i < length; i++) {
            cArray[i] = (char) (keyChars[offset + i] ^ (long) i * keySeed ^ key);
        }
        return new String(cArray);
    }

    static {
        // Runs at class load, so logger is set before any instance method logs.
        keyChars = new char[]{};
        keySeed = 3561994540064263039L;
        logger = new Logger();
    }
}
