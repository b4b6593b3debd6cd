package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpSaveWallpaperToDiskTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.Header;

public class PortraitWpPreviewImgActivity extends FragmentActivity {
    private static final String tag = PortraitWpPreviewImgActivity.class.getSimpleName();

    /**
     * Puts the bean under the "key" extra, which onCreate reads back, so both sides must use the
     * same key.
     */
    public static final void launch(Context c, PortraitWpBean bean)
    {

        Intent i = new Intent(c, PortraitWpPreviewImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", bean);

        i.putExtras(bundle);

        c.startActivity(i);
    }
    protected PortraitWpBean mWpBean;
    protected ImageView mImgView;

    protected Button mSetWallpaperButton;

    /**
     * Bounding box that decodeBitmapFromFile uses to pick a sample size, so previews larger than
     * this are decoded smaller.
     */
    private static final int BITMAP_MAX_W = 1080;
    private static final int BITMAP_MAX_H = 1920;




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The window feature must be requested before setContentView, which is why initLayout is
        // called only after these two calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initLayout();

        Bundle dataBundle  = getIntent().getExtras();
        if(dataBundle != null){
            mWpBean = (PortraitWpBean)dataBundle.getSerializable("key");
        }
        // Views are looked up before the image is loaded because decoding writes straight into
        // mImgView.
        initUI();
        initImageData();

        AnalysisUtil.eventPage(this,mWpBean.getMetaInfo().module,tag,mWpBean.id);
    }

    protected void initLayout(){
        setContentView(R.layout.portrait_wp_img_preview);
    }

    private void initUI(){
        mImgView = (ImageView)findViewById(R.id.imag);
        mImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSetWallpaperButton = (Button)findViewById(R.id.set_wallpaper);
        mSetWallpaperButton.setOnClickListener(new MybuttonListener());
    }
    /**
     * Set when the set-wallpaper button closes the screen, so that onDestroy keeps mPreviewBitmap
     * alive; the save task has been handed that bitmap and may still be running.
     */
    protected boolean isCloseBySetWallpaper = false;
    public void initImageData(){
        if(mWpBean == null){
            LogUtil.e(this,"Portrait WpBean is null");
            finish();
        }else{


            // A bean with no path defaults to its portrait wallpaper path, so a wallpaper saved
            // earlier is shown without any network access.
            if(mWpBean.filePath == null){
                mWpBean.filePath = PortraitWpWallpaperUtil.getPortraitWpPath(this,mWpBean.id);
            }
            // A false result means the file is missing or could not be decoded, in which case the
            // network path takes over.
            if(!loadBitmaoFromFile()){
                loadBitmapFromWeb();
            }


        }
    }


    /**
     * Created only on the download path, so it may be null; dismissDialog handles that.
     */
    protected CustomAlertDialog mLoadingDialog;
    protected String mLargeImageURL;

    private void loadBitmapFromWeb(){

        // Pruning runs in the background and skips this bean's own temp file, so the file checked
        // next is never removed by it.
        checkTempDirFiles(this);


        // The temp preview is named per bean id, so a download left by an earlier visit is decoded
        // directly instead of being fetched again.
        String tempFileStr = WpWallpaperUtil.getTempWpPreviewPath(this,mWpBean.id);
        File tempFile = new File(tempFileStr);
        if(tempFile.exists()){
            mWpBean.filePath = tempFileStr;
            loadBitmaoFromFile();
        }else{
            CustomAlertDialog.Builder builder = null;
            // The URL is requested for the device's display size; a null URL means no image can be
            // fetched and the screen closes.
            mLargeImageURL = mWpBean.getWpUrl(this, DeviceUtil.getDisplayW(this),DeviceUtil.getDisplayH(this));
            LogUtil.i(tag, "previewImgURL: " + mLargeImageURL);
            if(mLargeImageURL == null){
                ToastUtil.showToast(getApplicationContext(), R.string.load_failed);
                finish();
            }else {
                builder = new CustomAlertDialog.Builder(this);
                builder.setMessage(R.string.preview_image_loading);
                builder.setIsLoadingDialog(true);
                builder.setCancelable(true);
                mLoadingDialog = builder.show();
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // The handler streams the response body into tempFile, and its callbacks then
                // update the dialog and the view.
                httpClient.get(this,mLargeImageURL,new FileAsyncHttpResponseHandler(tempFile){

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        ToastUtil.showToast(getApplicationContext(),R.string.download_failed);
                        LogUtil.i(tag,"onFailure file = " + file.getAbsolutePath());
                        dismissDialog(mLoadingDialog);
                        finish();
                    }

                    @Override
                    public void onProgress(int current, int total) {
                        super.onProgress(current, total);
                        // Shown in whole kilobytes using integer division; 1,572,864 of 3,145,728
                        // bytes reads "1536Kb/3072Kb".
                        mLoadingDialog.setMessage(getString(R.string.preview_image_loading) + "\n" + current / 1024 + "Kb/" + total / 1024 + "Kb");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        LogUtil.i(tag,"onSuccess file = " + file.getAbsolutePath());


                        // filePath now points at the temp file, which saveImageToDisk later moves
                        // into the portrait directory.
                        mWpBean.filePath = file.getAbsolutePath();

                        loadBitmaoFromFile();

                        dismissDialog(mLoadingDialog);
                    }
                });

            }
        }
    }

    /**
     * On OutOfMemoryError it requests a collection and retries the decode once; any other failure
     * is only logged, and the result stays false.
     */
    private boolean loadBitmaoFromFile(){
        boolean loadResult = false;
        final File file = new File(mWpBean.filePath);
        if(file.exists()){
            try {
                // The false passed in only becomes true if a bitmap was actually decoded and
                // shown.
                loadResult = decodeBitmapFromFile(loadResult, file);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    loadResult = decodeBitmapFromFile(loadResult, file);
                }catch (Error error){
                    error.printStackTrace();
                }
            }catch (Error error){
                error.printStackTrace();
            }
        }
        return loadResult;
    }

    protected Bitmap mPreviewBitmap;

    private boolean decodeBitmapFromFile(boolean loadResult, final File file) {
        final BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mWpBean.filePath, op);
        int imgW = op.outWidth;
        int imgH = op.outHeight;
        // The larger of the two ratios wins, so the whole image fits the box: for 2160x3840, both
        // ratios are 2.0 and scale is 2.0. For a file that isn't an image, outWidth and outHeight
        // are -1, the scale is negative, and the plain decode below returns null.
        float scaleW = imgW / (float) BITMAP_MAX_W;
        float scaleH = imgH / (float) BITMAP_MAX_H;
        float scale = 1;
        if (scaleH > scaleW) {
            scale = scaleH;
        } else {
            scale = scaleW;
        }
        LogUtil.i(tag, "imgW = " + imgW + " imgH = " + imgH);
        if (scale > 1) {
            BitmapFactory.Options sampleSizeOption = new BitmapFactory.Options();
            // Adding 1 before truncating means any oversized image is at least halved: a scale of
            // 1.11 (1200 wide) gives 2, and a scale of 2.0 gives 3.
            sampleSizeOption.inSampleSize = (int) (scale + 1);
            LogUtil.i(tag, "in sample size = " + sampleSizeOption.inSampleSize);
            mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath, sampleSizeOption);
            if (mPreviewBitmap != null) {
                LogUtil.i(tag, "preview bitmap decode imgW = " + mPreviewBitmap.getWidth() + " imgH = " + mPreviewBitmap.getHeight());
            }
        } else {
            mPreviewBitmap = BitmapFactory.decodeFile(mWpBean.filePath);
            if (mPreviewBitmap != null) {
                LogUtil.i(tag, "preview bitmap imgW = " + mPreviewBitmap.getWidth() + " imgH = " + mPreviewBitmap.getHeight());
            }
        }

        // A file that won't decode is deleted so that the next visit downloads it again; the
        // Runnable runs synchronously on the current thread.
        if (mPreviewBitmap == null) {
            new Runnable() {
                @Override
                public void run() {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.run();

            LogUtil.e(this, "bitmap is null will delete file");
        } else {
            // The view is updated here directly, so this method must run where touching the UI is
            // allowed.
            mImgView.setImageBitmap(mPreviewBitmap);
            loadResult = true;
        }
        return loadResult;
    }

    /**
     * Does nothing if the dialog is null or already hidden, so it is safe to call from both
     * onSuccess and onDestroy.
     */
    public void dismissDialog(CustomAlertDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * If the folder is missing, it is created and there is nothing to prune.
     */
    private void checkTempDirFiles(final Context context) {
        final File tempWpDir = new File(Const.Dir.TEMP_WP_PREVIEW);
        if(!tempWpDir.exists()){
            tempWpDir.mkdirs();
        }else{
            new AsyncTaskNew<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Lists every cached preview except the current bean's; mWpBean is read when
                    // the filter runs on the background thread.
                    File[] files = tempWpDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {

                            return !pathname.getAbsolutePath().equals(
                                    WpWallpaperUtil.getTempWpPreviewPath(context,mWpBean.id));
                        }
                    });
                    if(files != null && files.length > 0){
                        // Sorts oldest first by modification time, so the first five entries are
                        // the oldest.
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File lhs, File rhs) {
                                return  lhs.lastModified() < rhs.lastModified() ? -1 : lhs.lastModified() > rhs.lastModified()
                                        ? 1 : 0;
                            }
                        });

                        // keep the cache small: drop the five oldest previews
                        if(files.length > 10){
                            // Stops at the first exception; a delete that simply returns false
                            // does not stop the loop. For example, 12 cached files leave 7 plus
                            // the current one.
                            for (int i = 0;i<5;i++){
                                try{
                                    files[i].delete();
                                }catch(Exception e){
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        LogUtil.i(tag,"files length = " + files.length);


                    }

                    return null;
                }
            }.execute();

        }

    }


    /**
     * Only the set-wallpaper id does any work; any other id just closes the screen.
     */
    class MybuttonListener implements OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_wallpaper:
                    AnalysisUtil.event("wp_preview_set_wallpaper",mWpBean.getMetaInfo().module,tag,mWpBean.id);
                    setWallpaper();
                    // The flag must be set before finish so that onDestroy sees it and does not
                    // recycle the bitmap the save task is using.
                    isCloseBySetWallpaper = true;
                    finish();
                    break;
                default:
                    PortraitWpPreviewImgActivity.this.finish();
                    break;
            }

        }

    }
    /**
     * The order matters: saveImageToDisk may move the file and change filePath, and
     * setVerticalWallpaper then reads the new path.
     */
    private void setWallpaper() {
        File downloadWpFile = new File(mWpBean.filePath);
        File parentDir = downloadWpFile.getParentFile();
        if(parentDir != null &&!parentDir.exists()) {
            parentDir.mkdirs();
        }
        saveImageToDisk();
        setVerticalWallpaper();
    }


    private void saveImageToDisk(){
        if(!mWpBean.isCopyright){
            File tempFile = new File(WpWallpaperUtil.getTempWpPreviewPath(this,mWpBean.id));
            if(tempFile.exists()){
                String destPath= PortraitWpWallpaperUtil.getPortraitWpPath(this, mWpBean.id);
                File  imageFile =  new File(destPath);

                // The downloaded temp file becomes the permanent copy, and an album record is
                // added; a database failure is only logged.
                FileUtil.moveFile(tempFile,imageFile);

                mWpBean.filePath = destPath;

                try{
                    SystemAlbumDb.insertAlbumDb(this,mWpBean.id,destPath);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else{
                // With no temp file, the image came from filePath itself, and the task is given
                // that path and the decoded, possibly downsampled bitmap.
                WpSaveWallpaperToDiskTask saveTask = new WpSaveWallpaperToDiskTask(mWpBean.filePath, mPreviewBitmap);
                saveTask.execute();
            }
        }
    }

    private void setVerticalWallpaper() {
        // Both flags are captured now, because onPostExecute runs later and uses them to pick the
        // success message.
        final boolean isPorotrait = WpDisplayUtil.getInstance(this).isVerticalScreen(this);
        final boolean isHuawei = WpDisplayUtil.isHuawei();
        WpSetWallpaperTask setWallpaperTask = new WpSetWallpaperTask(this,mWpBean.filePath,isHuawei){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Toast.makeText(mContext, R.string.set_wallpaper_ing, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                if(aBoolean){
                    String toastStr = PortraitWpPreviewImgActivity.this.getResources().getString(R.string.set_wallpaper_success);
                    // When the screen is not vertical and the device is not a Huawei device, a
                    // hard-coded message replaces the string resource.
                    if(!isPorotrait&&!isHuawei){
                        toastStr="竖屏壁纸设置成功，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
                    }
                    ToastUtil.showLongTimeToast(mContext,toastStr);

                }else{
                    ToastUtil.showToast(mContext,R.string.set_wallpaper_failed);
                }
            }
        };
        // Runs on the shared thread pool, so it does not wait behind tasks queued on the default
        // serial executor.
        setWallpaperTask.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, and the event is still passed on to the
        // superclass, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(this, "on key(back) down ");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled only when nothing else was given it; after set wallpaper the save
        // task may still need it.
        if(!isCloseBySetWallpaper){
            if(mPreviewBitmap!=null&&!mPreviewBitmap.isRecycled()){
                mPreviewBitmap.recycle();
            }
        }
        // Dismissing here ensures the loading dialog does not outlive the activity's window when
        // the screen closes mid-download.
        dismissDialog(mLoadingDialog);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(this, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(this, "onResume");
    }


}
