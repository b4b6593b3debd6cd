/*
 * Keeps one process-wide store of score-wall state: maps of apps being installed and already
 * installed, per-run install totals, and a serialized SWLocalBean with the lasting score. Each
 * static method forwards to the singleton's capitalized counterpart. The expected order is
 * CalculateScore, which folds the installed map into the totals and the stored bean, then
 * CheckScoreAppInstall, which reports the gain in a dialog and calls every registered listener.
 * The stored bean is loaded lazily from Const.Dir.LOCALSCORE_DATA and written back after each
 * calculation and report.
 */
package com.ixdetro.picasso.view.scroewall;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.scorewall.SWLocalBean;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SWScoreManager {
    /**
     * Created on the first getInstance call, using double-checked locking on the class.
     */
    private static SWScoreManager INSTANCE;

    /**
     * Score and count gained in the latest CalculateScore; CheckScoreAppInstall resets only the
     * score after reporting, and the next CalculateScore resets both.
     */
    private int totalInstallScore = 0;
    private int totalInstallCount = 0;
    /**
     * The installed map is emptied by each CalculateScore, so it only ever holds apps not yet
     * counted.
     */
    private HashMap<String, SWBean> mInstalledScoreApp = new HashMap<String, SWBean>();
    private HashMap<String, SWBean> mInstallingScoreApp = new HashMap<String, SWBean>();
    /**
     * Static and shared; add and remove lock on the class, and each owner removes its own listener
     * to stop being called.
     */
    private static List<SWLocalScoreActivity.NotifyScoreChangeListener> mNotifyScoreChangeListenerList = new ArrayList<SWLocalScoreActivity.NotifyScoreChangeListener>();

    private SWLocalBean swLocalBean;

    private SWScoreManager() {

    }

    public static SWScoreManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SWScoreManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SWScoreManager();
                }
            }
        }

        return INSTANCE;
    }

    public static HashMap<String, SWBean> getInstallingScoreApp() {
        return getInstance().GetInstallingScoreApp();
    }

    public HashMap<String, SWBean> GetInstallingScoreApp() {
        return mInstallingScoreApp;
    }

    public static HashMap<String, SWBean> getInstalledScoreApp() {
        return getInstance().GetInstalledScoreApp();
    }

    public HashMap<String, SWBean> GetInstalledScoreApp() {
        return mInstalledScoreApp;
    }

    public static void checkScoreAppInstall(Context context) {
        getInstance().CheckScoreAppInstall(context);
    }

    public void CheckScoreAppInstall(Context context) {
        // Nothing is shown unless CalculateScore found new score; the notice pattern takes the
        // install count first and then the score, e.g. 2 apps and 30 points.
        if (totalInstallScore > 0) {
            saveLocalScore();
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                    context);
            String msg = String.format(
                    context.getResources().getString(
                            R.string.sw_score_add_notice), totalInstallCount,
                    totalInstallScore);
            builder.setTitle(R.string.notice);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

            NotifyScoreChangeAll();
            // Reset so that a second call without a new calculation shows no repeated notice.
            totalInstallScore = 0;
        }
    }

    public synchronized static void addNotifyScoreChangeListener(
            SWLocalScoreActivity.NotifyScoreChangeListener listener) {
        mNotifyScoreChangeListenerList.add(listener);
    }

    public synchronized static void removeNotifyScoreChangeListener(
            SWLocalScoreActivity.NotifyScoreChangeListener listener) {
        mNotifyScoreChangeListenerList.remove(listener);
    }

    public void clearNotifyScoreChangeListener() {
        mNotifyScoreChangeListenerList.clear();
    }

    public static void notifyScoreChangeAll() {
        getInstance().NotifyScoreChangeAll();
    }

    public void NotifyScoreChangeAll() {
        // Calls each listener in registration order on the caller's thread.
        for (SWLocalScoreActivity.NotifyScoreChangeListener l : mNotifyScoreChangeListenerList) {
            l.onChange();
        }
    }

    public static void initLocalScore() {
        getInstance().InitLocalScore();
    }

    public void InitLocalScore() {
        // Creates the parent folder so that later saves can write the file.
        File file = new File(Const.Dir.LOCALSCORE_DATA);
        file = file.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        Object localScoreBean = FileUtil
                .unSerializableFromFile(Const.Dir.LOCALSCORE_DATA);
        LogUtil.i("Serializable", "object = " + localScoreBean);
        // A read result that is not an SWLocalBean, including null, leaves the current bean
        // unchanged; a zeroed bean is made only when none exists yet.
        if (localScoreBean instanceof SWLocalBean) {
            swLocalBean = (SWLocalBean) localScoreBean;
            LogUtil.i("Serializable", "swLocalBean = " + swLocalBean);
        }
        if (swLocalBean == null) {
            swLocalBean = new SWLocalBean();
            swLocalBean.totalScore = 0;
            swLocalBean.totalInstallNum = 0;
        }
    }

    public static void calculateScore() {
        getInstance().CalculateScore();
    }

    public void CalculateScore() {
        totalInstallScore = 0;
        totalInstallCount = 0;
        if (swLocalBean == null) {
            initLocalScore();
        }

        // Example: installed apps scoring 10 and 20 give totalInstallScore 30 and
        // totalInstallCount 2, and add 30 points and 2 installs to the stored bean.
        for (SWBean bean : mInstalledScoreApp.values()) {
            totalInstallScore += bean.score;

            swLocalBean.totalScore += bean.score;
            swLocalBean.totalInstallNum++;
            totalInstallCount += 1;
        }
        saveLocalScore();
        // Clearing the map means each installed app is counted only once across calls.
        mInstalledScoreApp.clear();
    }

    public static SWLocalBean getLocalScore() {
        return getInstance().GetLocalScore();
    }

    public synchronized SWLocalBean GetLocalScore() {
        // Loaded lazily, so callers such as the score dialog always get a non-null bean.
        if (swLocalBean == null) {
            initLocalScore();
        }
        return swLocalBean;
    }

    public static void saveLocalScore() {
        getInstance().SaveLocalScore();
    }

    public synchronized void SaveLocalScore() {
        File file = new File(Const.Dir.LOCALSCORE_DATA);
        file = file.getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }

        // Writes the current bean to the same path that InitLocalScore reads from.
        FileUtil.serializableToFile(Const.Dir.LOCALSCORE_DATA, swLocalBean);
    }
}
