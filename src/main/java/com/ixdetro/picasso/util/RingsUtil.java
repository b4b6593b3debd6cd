/*
 * Registers a downloaded audio file in the platform media store and makes it the default ringtone,
 * notification sound or alarm. It also removes such entries along with their files. Each setter
 * builds ContentValues holding exactly one of the ringtone, notification or alarm flags and passes
 * them to getUri. getUri looks up any existing row by file path through getAudioId, then inserts
 * or updates that row, and the setter hands the resulting content URI to RingtoneManager. Deletion
 * goes the other way: the media-store row matching the path is removed before the file itself.
 */
package com.ixdetro.picasso.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.util.CtxUtil;

import java.io.File;

public class RingsUtil{

    /**
     * 设置来电铃声
     * if setting success, return true
     * else return false
     *
     * @param beanRt  the params must not be null
     */
    public static boolean setCalling(Context context, RtBean beanRt) {
        boolean result = false;
        // Only the ringtone flag is set here; getUri adds the path, title, MIME type, duration and
        // size to this same map before writing it.
        ContentValues valuesCalling = new ContentValues();
        valuesCalling.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        valuesCalling.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        valuesCalling.put(MediaStore.Audio.Media.IS_ALARM, false);
        valuesCalling.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            // Any failure in getUri or in the settings write lands in the catch, so false means an
            // exception was thrown; a null URI from getUri is passed on as it is.
            Uri newUri = getUri(context, beanRt, valuesCalling);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 获取添加到媒体库后的URI
     *
     * @param beanRt  the parameters must not be null
     */
    public static Uri getUri(Context context, RtBean beanRt, ContentValues values) {
        // Returns null without touching the media store when the bean has no download file or the
        // file is absent on disk.
        Uri newUri = null;
        // A null map is replaced so callers may pass no flags; otherwise the caller's own map is
        // filled in place.
        if (values == null)
            values = new ContentValues();
        File downLoadFile = beanRt.getDownLoadFile();
        if (downLoadFile != null && downLoadFile.exists()) {
            String fullPath = downLoadFile.getAbsolutePath();

            // The lookup runs before writing so that an already registered path is updated rather
            // than inserted a second time; -1 means no row matches.
            int audioId = getAudioId(context, fullPath);

            values.put(MediaStore.MediaColumns.DATA, downLoadFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, beanRt.name);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, beanRt.name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.DURATION, beanRt.duration);
            values.put(MediaStore.Audio.Media.SIZE, beanRt.size);

            // The content URI depends on which storage volume the path is on, so getAudioId and
            // deleteAudioId resolve it with the same call.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(fullPath);
            if (audioId == -1) {
                newUri = context.getContentResolver().insert(uri, values);
            } else {
                // For an existing row the URI is the table URI plus the id, so id 42 gives
                // ".../42". The row itself is rewritten by matching its DATA path, not its id.
                newUri = Uri.withAppendedPath(uri, audioId + "");
                context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{fullPath});
            }
        }

        return newUri;
    }

    /**
     * 获得音频标识
     *
     * @param path    全路径  fullpath
     * @return 返回音频id
     */
    public static int getAudioId(Context context, String path) {
        Uri defaultUri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = context.getContentResolver().query(defaultUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        int audioId = -1;
        // If several rows share the path, the loop keeps the id of the last one; a null cursor or
        // no match leaves -1.
        while (cursor != null && cursor.moveToNext()) {
            audioId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        }
        CtxUtil.closeDBCursor(cursor);

        return audioId;
    }

    /**
     * Deletes every media-store row whose DATA column equals the path; true means no exception was
     * thrown, however many rows were removed.
     */
    public static boolean deleteAudioId(Context context, String path) {
        boolean result = false;
        try {
            Uri defaultUri = MediaStore.Audio.Media.getContentUriForPath(path);
            context.getContentResolver().delete(defaultUri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置通知
     */
    public static boolean setNotification(Context context, RtBean beanRt) {
        boolean result = false;
        // Same steps as setCalling with only the notification flag set, and the URI goes to the
        // notification slot.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            Uri newUri = getUri(context, beanRt, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * 设置闹铃
     */
    public static boolean setAlarm(Context context, RtBean beanRt) {
        boolean result = false;
        // Same steps as setCalling with only the alarm flag set, and the URI goes to the alarm
        // slot.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            Uri newUri = getUri(context, beanRt, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Removes the media-store row first and then the file at that path; returns false only if one
     * of the steps throws.
     */
    public static boolean deleteRing(Context context, String fullPath) {
        boolean result = false;
        try {
            deleteAudioId(context, fullPath);
            new File(fullPath).delete();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Same as the path overload, using the file's absolute path for the media-store match.
     */
    public static boolean deleteRing(Context context, File file) {
        boolean result = false;
        try {
            deleteAudioId(context, file.getAbsolutePath());
            file.delete();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
