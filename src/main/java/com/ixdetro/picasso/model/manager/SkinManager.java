/*
 * SkinManager keeps one process-wide SkinBean describing the current skin and serves tab and
 * navigation images from files unpacked for that skin under the app cache directory. init restores
 * the bean from a serialized file and then, if it is offline, deletes its zip and unpacked folder
 * on a background task. requestSkinDatas fetches a new bean, stores and persists it, and for a
 * skin that is not offline either unpacks an already downloaded zip or downloads it first. Paths
 * are built from the current bean's id, so the drawable getters and unzipFile need a non-null
 * bean.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.SkinBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DrawableUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class SkinManager {
    private static final String tag = "SkinManager";

    /**
     * File name given to FileUtil for writing and reading the bean, so the last fetched skin
     * survives a restart.
     */
    private static final String SKIN_SERIALIZABLE_PATH = "skin_serializable";
    private static final String SKIN_ZIP = "skin_zip";
    private static final String SKIN_DIR = "skin";
    /**
     * Scratch folder that a zip is first extracted into before its files are moved to the skin
     * folder.
     */
    private static final String SKIN_DIR_TEMP = ".skintemp";
    /**
     * 6 * 1024 = 6144 bytes; unzipFile compares the skin folder's size against this to decide
     * whether unpacking is still needed.
     */
    private static final long SKIN_EXIST_SIZE = 6 * 1024;

    /**
     * INIT stays in the flag until isValidSkin first runs; afterwards it holds VALID or INVALID.
     */
    private static final int INIT = -1;
    private static final int VALID = 1;
    private static final int INVALID = 2;
    private int mSkinValidFlag = INIT;

    /**
     * Null until unSerializable finds a stored SkinBean or a request succeeds with a non-null
     * response.
     */
    private SkinBean mSkin;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates sInstance exactly once.
     */
    private static class SkinManagerHolder {
        public static SkinManager sInstance = new SkinManager();
    }

    private static SkinManager getInstance() {
        return SkinManagerHolder.sInstance;
    }

    /**
     * unSerializable must run first so checkSkin sees the restored bean; checkSkin only starts a
     * background task and returns at once.
     */
    public static void init(Context context) {
        getInstance().unSerializable(context);
        checkSkin(context);
    }

    /**
     * Failure only logs, so the previous bean stays in use; a parsed response replaces and
     * persists the bean even when it is offline, and only a skin that is not offline goes on to
     * downloadSkinRes.
     */
    public static void requestSkinDatas(final Context context) {
        HttpClientSingleton.getInstance().get(context, UrlUtil.getSkinURL(),
                new JsonHttpResponseHandler<SkinBean>() {

            @Override
            protected SkinBean parseResponse(String responseBody)
                    throws Throwable {
                return (SkinBean) SkinBean.getMetaInfo().getItemFromJson(
                        responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    String data, SkinBean response) {
                LogUtil.i(tag, "onFailure" + " response = " + data);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String data,
                    SkinBean response) {
                LogUtil.i(tag, "onSuccess" + " response = " + data);
                if (response == null) {
                    LogUtil.i(tag, "response is null");
                } else {
                    // The bean is set before serializable because serializable writes mSkin, not
                    // the response object.
                    getInstance().setSkinBean(response);
                    getInstance().serializable(context);
                    if (response.isOfflineSkin()) {
                        LogUtil.i(tag, "this skin if offline not need download");
                    } else {
                        // Exceptions and Errors from starting the download are caught so they do
                        // not escape the HTTP callback; both are printed and sent to
                        // CrashlyticsUtil.
                        try {
                            getInstance().downloadSkinRes(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashlyticsUtil.logException(e);
                        } catch (Error e) {
                            e.printStackTrace();
                            CrashlyticsUtil.logException(e);
                        }
                    }
                }

            }
        });
    }

    /**
     * Acts only for an offline bean; otherwise it just logs. The deletion runs off the calling
     * thread.
     */
    private static void checkSkin(final Context context) {
        final SkinBean bean = getInstance().getSkinBean();
        if (bean != null && bean.isOfflineSkin()) {
            LogUtil.i(tag, "skin is invalid will delete");
            new AsyncTaskNew<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The zip name comes from the bean, so isInsideDir must accept it before
                        // deletion; for a name like "../a.zip" the canonical path falls outside
                        // skin_zip and nothing is deleted.
                        File zipDir = new File(getZipDir(context),
                                bean.zipFileName());
                        if (isInsideDir(getZipDir(context), zipDir)
                                && zipDir.exists()) {
                            LogUtil.i(tag, "delete skin zip file");
                            zipDir.delete();
                        }
                        // Uses the bean captured above rather than the current one, so the folder
                        // deleted matches the zip checked above.
                        File skinDir = new File(getSkinDir(context, bean));
                        if (isInsideDir(getSkinBaseDir(context), skinDir)) {
                            LogUtil.i(tag, "skin offline time delete all");
                            FileUtil.deleteDir(skinDir);
                        } else {
                            LogUtil.w(tag, "skin dir is outside skin base dir");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    } catch (Error e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                    return null;
                }
            }.execute();
        } else {
            LogUtil.i(tag, "skin bean is null or skin is valid");
        }
    }

    private static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Unlike the overload below, this takes the bean explicitly, which lets checkSkin name the
     * folder of a specific bean.
     */
    private static String getSkinDir(Context context, SkinBean bean) {
        return getCacheDir(context) + File.separator + SKIN_DIR
                + File.separator + bean.id;
    }

    /**
     * Reads the id of the current bean, so it throws NullPointerException when no bean has been
     * loaded.
     */
    private static String getSkinDir(Context context) {
        String skinID = getInstance().getSkinBean().id;
        return getCacheDir(context) + File.separator + SKIN_DIR
                + File.separator + skinID;
    }

    /**
     * The trailing separator lets callers append a plain file name such as "nav_home_normal.png".
     */
    private static String getSkinPathPrefix(Context context) {
        return getSkinDir(context) + File.separator;
    }

    private static String getSkinBaseDir(Context context) {
        return getCacheDir(context) + File.separator + SKIN_DIR;
    }

    /**
     * Both paths are canonicalised, resolving ".." and links, and the separator appended to the
     * base keeps a sibling like "skin2" from matching "skin"; the base folder itself also fails,
     * since its path lacks that trailing separator. An IOException yields false, so callers skip
     * the file.
     */
    private static boolean isInsideDir(String baseDirPath, File file) {
        try {
            String base = new File(baseDirPath).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getSkinTempDir(Context context) {
        return getCacheDir(context) + File.separator + SKIN_DIR_TEMP;
    }

    private static String getZipDir(Context context) {
        return getCacheDir(context) + File.separator + SKIN_ZIP;
    }

    /**
     * The flag is recomputed on every call: no bean gives INVALID and false, otherwise the bean's
     * own isValidSkin decides VALID or INVALID and the result is read back from the flag.
     */
    public static boolean isValidSkin() {
        if (getInstance().getSkinBean() == null) {
            getInstance().setSkinFlag(INVALID);
        } else {
            if (getInstance().getSkinBean().isValidSkin()) {
                getInstance().setSkinFlag(VALID);
            } else {
                getInstance().setSkinFlag(INVALID);
            }
            return getInstance().getSkinFlag() == VALID ? true : false;
        }

        return false;
    }

    /**
     * Pairs the normal and selected images of the current skin folder into one StateListDrawable
     * via DrawableUtil; the getters below follow the same pattern with other file names.
     */
    public static StateListDrawable getHomeDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_home_normal.png";
        String selected = getSkinPathPrefix(context) + "nav_home_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    public static StateListDrawable getPortraitDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_portrait_normal.png";
        String selected = getSkinPathPrefix(context) +
                "nav_portrait_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    public static StateListDrawable getDiscoverDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_discover_normal.png";
        String selected = getSkinPathPrefix(context) +
                "nav_discover_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    public static StateListDrawable getComposerDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_composer_normal.png";
        String selected = getSkinPathPrefix(context) +
                "nav_composer_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    public static StateListDrawable getOnebuyDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_onebuy_normal.png";
        String selected = getSkinPathPrefix(context) +
                "nav_onebuy_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    public static StateListDrawable getPersonDrawable(Context context) {
        String normal = getSkinPathPrefix(context) + "nav_person_normal.png";
        String selected = getSkinPathPrefix(context) + "nav_person_selected.png";
        return DrawableUtil.getDrawable(normal, selected);
    }

    /**
     * Single-image variant: one file from the current skin folder is loaded through DrawableUtil.
     */
    public static Drawable getRecommendDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "home_nav_wp_recommend.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getSubjectDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "home_nav_wp_subject.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getAvatarDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "home_nav_avatar.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getHomeSlDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "nav_res_sl.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getHomeLwDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "nav_res_lw.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getHomeRtDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "nav_res_rt.png";
        return DrawableUtil.getDrawable(path);
    }

    public static Drawable getHomeSearchDrawable(Context context) {
        String path = getSkinPathPrefix(context) + "search_nav.png";
        return DrawableUtil.getDrawable(path);
    }

    private int getSkinFlag() {
        return mSkinValidFlag;
    }

    private void setSkinFlag(int flag) {
        mSkinValidFlag = flag;
    }

    private void setSkinBean(SkinBean bean) {
        mSkin = bean;
    }

    private SkinBean getSkinBean() {
        return mSkin;
    }

    /**
     * Both time helpers return 0 when no bean is loaded instead of throwing.
     */
    private long onlineTime() {
        return getSkinBean() == null ? 0 : getSkinBean().onlineTimeMs;
    }

    private long offlineTime() {
        return getSkinBean() == null ? 0 : getSkinBean().offlineTimeMs;
    }

    /**
     * Synchronized on the instance so a write from the network callback cannot overlap the read
     * done in unSerializable.
     */
    private synchronized void serializable(Context context) {
        FileUtil.serializableToFile(context, SKIN_SERIALIZABLE_PATH,
                mSkin);
    }

    private synchronized void unSerializable(Context context) {

        Object ret = FileUtil.unSerializableFromFile(context,
                SKIN_SERIALIZABLE_PATH);

        // Anything other than a SkinBean, including null, leaves mSkin unchanged.
        if (ret != null && ret instanceof SkinBean) {
            setSkinBean((SkinBean) ret);
        }
    }

    /**
     * Returns silently without a context, bean, id or zip URL, since the id names the skin folder
     * and zip is the download address.
     */
    private void downloadSkinRes(final Context context) {
        if (context == null || mSkin == null || TextUtils.isEmpty(mSkin.id)
                || TextUtils.isEmpty(mSkin.zip)) {
            return;
        }
        String dirPath = getZipDir(context);
        File dir = new File(dirPath);
        // Existence is checked again after mkdirs because mkdirs can fail, and then nothing is
        // downloaded.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            LogUtil.w(tag, "mk zip dirs failed");
        } else {
            File zipFile = new File(dir, mSkin.zipFileName());
            if (!isInsideDir(dirPath, zipFile)) {
                LogUtil.w(tag, "zip file is outside zip dir");
            } else if (zipFile.exists()) {
                LogUtil.i(tag, "zipFile exist");
                unzipFile(context, zipFile.getAbsolutePath());
            } else {
                // The zip URL from the bean is fetched and FileAsyncHttpResponseHandler writes the
                // body to zipFile, the same path checked above.
                HttpClientSingleton.getInstance().get(context, mSkin.zip,
                        new FileAsyncHttpResponseHandler(zipFile) {

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, Throwable throwable,
                                    File file) {
                                LogUtil.i(tag, "download onFailure" + " statues code = " +
                                        statusCode);
                                if (throwable != null)
                                    throwable.printStackTrace();

                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, File file) {
                                LogUtil.i(tag, "download onSuccess");
                                // Unpacks only when the handler reports a file that really exists
                                // on disk.
                                if (file != null && file.exists()) {
                                    LogUtil.i(
                                            tag,
                                            "download file success file exist = " +
                                                    file.exists()
                                                    + " path = " +
                                                    file.getAbsolutePath());
                                    unzipFile(context, file.getAbsolutePath());
                                } else {
                                    LogUtil.i(tag,
                                            "download failed in successed");
                                }

                            }

                        });
            }
        }
    }

    /**
     * Runs on a background task. The destination is read from the current bean when the task runs,
     * so a bean replaced in the meantime sends the files to the new id's folder.
     */
    private void unzipFile(final Context context, final String zipFilePath) {
        new AsyncTaskNew<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String tempDirPath = getSkinTempDir(context);
                    String destDirPath = getSkinDir(context);
                    File destDir = new File(destDirPath);
                    // The destination comes from the bean id, so an id resolving outside the skin
                    // base folder stops the task before anything is written.
                    if (!isInsideDir(getSkinBaseDir(context), destDir)) {
                        LogUtil.w(tag, "skin dir is outside skin base dir");
                        return null;
                    }
                    long destDirSize = FileUtil.getFileSize(destDir);
                    LogUtil.i(tag, "destDirSize = " + destDirSize + "  = " +
                            (destDirSize / 1024) + "kb");
                    // A skin directory above this size is taken as already unpacked
                    if (destDirSize > SKIN_EXIST_SIZE) {
                        LogUtil.i(tag, "not need unzip skin res");
                    } else {
                        LogUtil.i(tag, "Start unzip");
                        // Files are extracted into the temporary folder, moved into the skin
                        // folder by ZipUtil.MoveAllFileToOneDir, and the temporary folder is then
                        // deleted.
                        ZipUtil.unZip(zipFilePath, tempDirPath);
                        ZipUtil.MoveAllFileToOneDir(tempDirPath,
                                destDirPath);
                        FileUtil.deleteFolder(tempDirPath);
                        LogUtil.i(tag, "end unzip");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                }
                return null;
            }
        }.execute();
    }
}
