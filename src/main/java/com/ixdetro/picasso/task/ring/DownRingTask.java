/*
 * Copies an already downloaded ringtone file into the local ringtone folder as <id>.ring and
 * reports the outcome as an integer code, which onPostExecute turns into a toast. The checks run
 * in a fixed order: card mounted, target already present, temp file known, download in progress,
 * source present. Only after all of them pass is the file copied and RingsUtil.getUri called for
 * the ring.
 */
package com.ixdetro.picasso.task.ring;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.util.RingsUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class DownRingTask extends AsyncTaskNew<String, Void, Integer> {

    private static final String tag = DownRingTask.class.getSimpleName();

    private Activity activity;
    private RtBean ring;

    /**
     * The context must be an Activity; the cast throws otherwise.
     */
    public DownRingTask(Context context, RtBean ring) {
        activity = (Activity) context;
        this.ring = ring;
    }

    @Override
    protected Integer doInBackground(String... params) {

        try {
            // SD卡未挂载
            if (!DeviceUtil.isSDCardMounted()) {
                return 257; //sdcard not found
            }

            File srcFile = ring.getDownLoadTempFile();
            File destFile = new File(FileUtil.makeDir(Const.Dir.LOCAL_RT), ring.id + ".ring");
            // An existing target counts as done: getUri is still called and 290 is returned
            // without copying again.
            if (destFile.exists()) {
                RingsUtil.getUri(activity, ring, null);
                LogUtil.i(tag, "dest file exists");
                return 290; // target file already exists
            }

            // 未下载
            if (srcFile == null) {
                LogUtil.i(tag, "temp file path is empty");
                return 261; // fail to download
            }

            // 下载中
            File _tempfFile = new File(String.format("%s%s", srcFile.getPath(), "_temp"));
            if (_tempfFile.exists()) {
                LogUtil.i(tag, "downing");
                return 292; // is downing
            }

            // 文件不存在
            if (!srcFile.exists()) {
                LogUtil.i(tag, "src file not exists");
                return 261; // file not exist
            }

            // 复制下载的文件
            FileUtil.copyFile(srcFile, destFile);
            RingsUtil.getUri(activity, ring, null);
            return 262; // download successful
        } catch (Exception e) {
            e.printStackTrace();
            return 261; // fail to download
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // No toast is shown once the activity is finishing, and a null result returns before the
        // super call.
        if (!this.activity.isFinishing()) {
            if (result == null) {
                return;
            }
            switch (result) {
                case 257:
                    Toast.makeText(this.activity, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
                    break;
                case 261:
                    Toast.makeText(this.activity, R.string.down_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 262:
                    Toast.makeText(this.activity, R.string.down_succ, Toast.LENGTH_SHORT).show();
                    break;
                case 290:
                    Toast.makeText(this.activity, R.string.file_exist, Toast.LENGTH_SHORT).show();
                    break;
                case 292:
                    Toast.makeText(this.activity, R.string.file_downing, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        super.onPostExecute(result);
    }
}
