/*
 * Builds a list of local image folders and the image files in them, newest first, and hands both
 * to a listener. The background step first queries the media store for JPEG and PNG rows and turns
 * each row into an ImageDirBean holding its bucket name and parent folder path. Each folder is
 * then listed on disk through a filter that checks excluded folders, extension and an optional
 * minimum size and orientation, and the result sets each bean's count and cover path. Beans left
 * without images are dropped. The listener gets a start call before the scan and both lists when
 * finish runs.
 */
package com.ixdetro.picasso.task.local;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixdetro.picasso.model.bean.wallpaper.ImageDirBean;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LocalScanTask extends AsyncTaskNew<Void,Void,Void> {

    private final static String tag = "LocalScanTask";
    /**
     * Extensions are compared case-sensitively against FileUtil.getExtName, which is why each one
     * appears in lower and upper case.
     */
    private static final String[] sDefalutAllowType = new String[]{"jpg", "JPG", "jpge", "JPGE", "png", "PNG"};

    private OnScanListener mListener;
    private Context mContext;
    private ArrayList<File> mItems = new ArrayList<File>();
    private ArrayList<ImageDirBean> mDirBeans = new ArrayList<ImageDirBean>();
    /**
     * Substrings of folder paths to skip: any folder whose absolute path contains one of them
     * contributes no files.
     */
    private List<String> mFilterDirs = new ArrayList<String>();
    private List<String> mAllowTypes = new ArrayList<String>(Arrays.asList(sDefalutAllowType));
    /**
     * A value of -1 for both bounds turns size filtering off; images are decoded only when at
     * least one bound is zero or more.
     */
    private int mMinW = -1;
    private int mMinH = -1;

    public LocalScanTask(Context context) {
        mContext = context;
    }

    /**
     * Height comes before width in the arguments. Both lists are used directly by the filter, so
     * neither may be null.
     */
    public LocalScanTask(Context context, int minh, int minw, List<String> allowTypes, List<String> filterDirs) {
        mContext = context;
        mMinH = minh;
        mMinW = minw;
        mAllowTypes = allowTypes;
        mFilterDirs = filterDirs;
    }

    public void setOnScanListener(OnScanListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mListener != null) {
            mListener.onStartScan();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        LogUtil.i(tag, "start load");

        // Catching Error as well keeps a failed media query from ending the task; any beans
        // collected before the failure are still scanned below.
        try {
            scanAllImageDirs();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }


        // Every bean's folder is listed, and then all accepted files are merged and sorted newest
        // first.
        mItems.addAll(sortAllFiles(scanAllFilesAndSetDirBeans(mDirBeans)));

        // Removes beans whose imageCount is not positive, so the listener only receives folders
        // that were given a count and cover above.
        Iterator<ImageDirBean> iterator = mDirBeans.iterator();
        while (iterator.hasNext()) {
            ImageDirBean bean = iterator.next();
            if (bean.imageCount <= 0) {
                iterator.remove();
            }
        }

        for (ImageDirBean dirBean : mDirBeans) {
            LogUtil.i(tag, "dirPath name = " + dirBean.name);
            LogUtil.i(tag, "dirPath first = " + dirBean.firstImagePath);
            LogUtil.i(tag, "dirPath count = " + dirBean.imageCount);
        }

        LogUtil.i(tag, "files size = " + ((mItems == null) ? "null" : mItems.size()));
        LogUtil.i(tag, "finish load");

        return null;
    }

    @Override
    protected void finish(Void aVoid) {
        super.finish(aVoid);

        if (mListener != null) {
            mListener.onFinishScan(mDirBeans, mItems);
        }
    }

    /**
     * Sorts by lastModified in descending order, so newer files come first; for example, times
     * 100, 300, 200 become 300, 200, 100. The result is a fixed-size list backed by a new array,
     * and the input list is left unchanged.
     */
    private List<File> sortAllFiles(List<File> files) {
        File[] filesArray = files.toArray(new File[0]);
        // 按修改时间倒序排序
        Arrays.sort(filesArray, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                if (file.lastModified() > newFile.lastModified()) {
                    return -1;
                } else if (file.lastModified() < newFile.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return Arrays.asList(filesArray);
    }

    /**
     * Lists each bean's folder. Only a non-empty result sets the bean's count and its cover path
     * (the first file) and joins the combined list.
     */
    private ArrayList<File> scanAllFilesAndSetDirBeans(ArrayList<ImageDirBean> dirBeans) {
        ArrayList<File> allFiles = new ArrayList<File>();
        for (ImageDirBean dirBean : dirBeans) {
            // 扫描该文件夹下所有图片
            ArrayList<File> dirFiles = scanAllImageFromDir(dirBean);

            // 封面不能为null
            if (dirFiles != null && !dirFiles.isEmpty()) {
                dirBean.imageCount = dirFiles.size();
                dirBean.firstImagePath = dirFiles.get(0).getAbsolutePath();
                allFiles.addAll(dirFiles);
            }
        }
        LogUtil.i(tag, "scanAllFilesAndSetDirBeans size = " + allFiles.size());
        return allFiles;
    }

    private ArrayList<File> scanAllImageFromDir(ImageDirBean dirBean) {
        ArrayList<File> allFiles = new ArrayList<File>();
        File dir = new File(dirBean.dirPath);
        // The path is listed unless it is a regular file. Each entry must still pass the exists
        // and isFile checks, which drops subfolders whose names happen to end in an allowed
        // extension.
        if (!dir.isFile()) {
            File[] files = dir.listFiles(getFilter(mFilterDirs, mAllowTypes, mMinW, mMinH));
            sortAllFiles(Arrays.asList(files));
            LogUtil.i(tag, "scanAllFilesAndSetDirBeans files length = " + files.length);

            for (File temp : files) {
                if (temp.exists() && temp.isFile()) {
                    allFiles.add(temp);
                }
            }
        }
        return allFiles;
    }

    /**
     * 获取FilenameFilter
     * 设置过滤文件类型和文件夹
     */
    private FilenameFilter getFilter(final List<String> dirsFilter, final List<String> allowTypes,
                                     final int minWidth, final int minHeight) {
        // Checks run in this order: excluded folders, then extension, then, only when requested,
        // pixel size and orientation.
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {

                for (String dirPath : dirsFilter) {
                    // This is a substring match on the whole folder path, so an entry "cache"
                    // excludes both /sdcard/cache and /sdcard/app/cache2.
                    if (dir.getAbsolutePath().contains(dirPath)) {
                        return false;
                    }
                }

                // 只扫描允许的扩展名
                String type = FileUtil.getExtName(filename);

                if (allowTypes.contains(type)) {
                    // 不需要根据图片大小过滤图片的情况
                    if (minWidth < 0 && minHeight < 0) {
                        return true;
                    }

                    String path = dir.getAbsolutePath() + File.separator + filename;
                    // 过滤过小或方向不符的图片
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    // A bounds-only decode reads width and height without allocating pixels. If
                    // the file can't be decoded, outWidth and outHeight are -1 and fail any bound
                    // of zero or more.
                    op.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, op);
                    LogUtil.i(tag, "minw = " + minWidth + " minh = " + minHeight + " outW = " + op.outWidth + " opH = " + op.outHeight);
                    if (op.outWidth >= minWidth && op.outHeight >= minHeight) {
                        // The image's orientation must match the requested one. With minW 1080 and
                        // minH 1920, a 1200x2000 image passes, while 2000x2000 fails because it is
                        // not taller than it is wide. Equal bounds accept any shape.
                        if ((minWidth > minHeight && op.outWidth > op.outHeight) ||
                                (minWidth < minHeight && op.outWidth < op.outHeight) ||
                                (minWidth == minHeight)) {
                            return true;
                        }
                    }


                }
                return false;
            }
        };
    }

    private void scanAllImageDirs() {
        // With no mounted card the bean list stays empty, and the later steps produce empty
        // results.
        if (!DeviceUtil.isSDCardMounted()) {
            return;
        }

        // 1.获取媒体库
        Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = mContext.getContentResolver();

        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Images.Media.MIME_TYPE + "=?");
        // The added closing parenthesis and "group by" on the bucket display name turn the where
        // clause into a grouped query, aiming at one row per bucket rather than one per image. The
        // two placeholders take the JPEG and PNG MIME types.
        selection.append(" or " + MediaStore.Images.Media.MIME_TYPE + "=?) group by (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        String[] selectionArgs = new String[] { "image/jpeg", "image/png" };

        // 2.对数据查询初始化，筛选只能是png和jpg格式的
        Cursor mCursor = mContentResolver.query(imgUri, null, selection.toString(), selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);

        // A null cursor only shows a failure toast. The toast is posted to the main looper because
        // this runs inside doInBackground and Toast needs a Looper thread.
        if (mCursor == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                public void run() {
                    ToastUtil.showToast(mContext, R.string.search_fail);
                }
            });
        } else {
            while (mCursor.moveToNext()) { // 3.扫描到图片,
                // 获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String dirName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                LogUtil.i(tag, "path = " + path);

                // Rows whose file is gone from disk are skipped, so deleted images leave no folder
                // bean behind.
                File file = new File(path);
                // 判断该文件是否存在
                if (!file.exists()) {
                    continue;
                }

                // 获取该文件的上一级目录
                File parentFile = file.getParentFile();
                if (parentFile == null)
                    continue;
                String dirPath = parentFile.getAbsolutePath();
                // Only name and path are set here; count and cover are filled in later by
                // scanAllFilesAndSetDirBeans.
                ImageDirBean bean = new ImageDirBean();
                bean.name = dirName;
                bean.dirPath = dirPath;
                mDirBeans.add(bean);

            }
            mCursor.close();
        }
    }

    /**
     * onStartScan is called from onPreExecute. onFinishScan is called from finish with the
     * filtered folder beans and all accepted files, newest first.
     */
    public interface OnScanListener {
        void onStartScan();

        void onFinishScan(ArrayList<ImageDirBean> dirBeans, ArrayList<File> files);
    }
}
