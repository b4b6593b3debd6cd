/*
 * Lets the user pick a new avatar image from the camera or the gallery, crop it to a square and
 * upload it. A click starts an external camera or picker activity. onActivityResult sends either
 * result to startPhotoZoom, which starts a crop activity that writes to a fixed file path. When
 * the crop returns, UploadUserHeadTask uploads that file for the user id taken from the launching
 * intent. The capture and crop files are passed between steps only by path, so each is deleted
 * before its step starts, and any non-OK result finishes the activity.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.task.common.UploadUserHeadTask;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class TakePicSelectDialog extends GeneralActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the three external steps apart, so they
     * must stay distinct.
     */
    private static final int TAKE_PIC_CAMERA = 1;
    private static final int TAKE_PIC_GALLERY = 2;
    private static final int CROP_IMAGE = 3;
    /**
     * Action of the broadcast sent through the application context after a successful upload;
     * receivers must use the same string.
     */
    public static final String User_Change_Avatar_BoardCast = "user.change.avatar.success";
    private TextView mTakePicByCamera;
    private TextView mTakePicGallery;

    private View rootView;
    /**
     * Read from the "UserId" extra and passed unchanged to the upload task; it is null if the
     * extra is absent.
     */
    private String mUserId;
    private boolean mShowTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // This must run before setContentView below; the catch stops a thrown error from
            // aborting creation.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.user_gender_select);
        mUserId = getIntent().getStringExtra("UserId");
        mShowTitle = getIntent().getBooleanExtra("show_title", false);
        initView();
        initViewListener();
    }

    private void initView() {
        mTakePicByCamera = (TextView) findViewById(R.id.gender_select_boy);
        mTakePicGallery = (TextView) findViewById(R.id.gender_select_girl);
        rootView = findViewById(R.id.gender_select_root);

        // The layout's two choice views are relabelled as the camera and gallery options; their
        // ids are what onClick switches on.
        mTakePicByCamera.setText(R.string.camera);
        mTakePicGallery.setText(R.string.gallery);

        // With the title shown, the root keeps its other layout values but gets a fixed height of
        // 160 dp, converted to pixels, and the title and its divider are made visible.
        if (mShowTitle) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rootView.getLayoutParams());
            lp.height = DeviceUtil.dip2px(rootView.getContext(), 160);
            rootView.setLayoutParams(lp);
            findViewById(R.id.gender_title).setVisibility(View.VISIBLE);
            findViewById(R.id.gender_title_line).setVisibility(View.VISIBLE);
        }
    }

    private void initViewListener() {
        mTakePicByCamera.setOnClickListener(this);
        mTakePicGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_select_boy:
                // The camera writes to a file path on external storage, so this branch needs a
                // mounted card and only shows a toast otherwise.
                if (DeviceUtil.isSDCardMounted()) {
                    try {
                        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定存储路径，这样就可以保存原图了
                        File imageCaptureFile = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
                        // The parent folder is created so the camera can write the file. Any old
                        // file is deleted so that the existence check in onActivityResult sees
                        // only this capture.
                        if (!imageCaptureFile.getParentFile().exists()) {
                            imageCaptureFile.getParentFile().mkdirs();
                        }
                        if (imageCaptureFile.exists()) {
                            imageCaptureFile.delete();
                        }
                        // With EXTRA_OUTPUT the camera saves the full-size image to the file, and
                        // the returned intent may carry no data, so the result handler checks the
                        // file instead.
                        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCaptureFile));
                        startActivityForResult(takePicIntent, TAKE_PIC_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(this, R.string.cannot_open_camera);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.sdcard_no_mount);
                }

                break;
            case R.id.gender_select_girl:
                try {
                    // The picked image comes back as the URI in the result intent's data.
                    Intent takePicIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(takePicIntent, TAKE_PIC_GALLERY);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, R.string.cannot_open_photos);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts a crop of the given image at a 1:1 aspect with 400 by 400 output. The result is
     * written as JPEG to the fixed crop file rather than returned in the intent, because
     * return-data is false. Any exception, such as no activity handling the crop action, becomes a
     * toast.
     */
    public void startPhotoZoom(Uri uri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 400);
            cropIntent.putExtra("outputY", 400);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("scale", true);
            File saveScalePicFile = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
            if (!saveScalePicFile.getParentFile().exists()) {
                saveScalePicFile.getParentFile().mkdirs();
            }
            // The old crop file is removed so that the CROP_IMAGE branch's existence check
            // reflects only this crop.
            if (saveScalePicFile.exists()) {
                saveScalePicFile.delete();
            }
            Uri saveuri = Uri.fromFile(saveScalePicFile);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveScalePicFile));
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);
            startActivityForResult(cropIntent, CROP_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.system_no_image_crop);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from any of the three steps, for example a cancelled camera, closes
        // the activity.
        if (resultCode == Activity.RESULT_OK) {
            // The camera result intent is not used; the saved file is checked instead.
            if (requestCode == TAKE_PIC_CAMERA) {
                File imageCaptureFile = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
                if (imageCaptureFile.exists()) {
                    Uri imageCaptureUri = Uri.fromFile(imageCaptureFile);
                    startPhotoZoom(imageCaptureUri);
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            } else if (requestCode == TAKE_PIC_GALLERY) {
                if (data != null) {
                    Uri imageGalleryUri = data.getData();
                    startPhotoZoom(imageGalleryUri);
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            } else if (requestCode == CROP_IMAGE) {
                // A crop counts as successful only when the result intent is non-null and the crop
                // file exists.
                if (data != null) {
                    File saveCropImageFile = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
                    if (saveCropImageFile.exists()) {
                        // Hides the choices while the upload runs; the activity stays open until a
                        // listener callback finishes it.
                        rootView.setVisibility(View.GONE);
                        UploadUserHeadTask uploadTask = new UploadUserHeadTask(this, null, Const.Dir.USER_HEAD_CROP_IMAGE, mUserId);
                        uploadTask.setUploadListener(new UploadUserHeadTask.UploadListener() {

                            @Override
                            public void onSuccess(int code, String response) {
                                // On success, other screens are told of the new avatar by the
                                // broadcast and by the two Const.PARAMS flags, and then the
                                // activity closes.
                                if (getApplicationContext() != null) {
                                    Intent intent = new Intent();
                                    intent.setAction(User_Change_Avatar_BoardCast);
                                    getApplicationContext().sendBroadcast(intent);
                                    ToastUtil.showToast(getApplicationContext(), R.string.avatar_image_upload_successed);
                                    Const.PARAMS.IS_CHANGED_AVASTAR_HOME = true;
                                    Const.PARAMS.IS_CHANGED_AVASTAR_ACCOUNT = true;
                                    // The activity finishes only if it is not already finishing.
                                    if (TakePicSelectDialog.this != null && !TakePicSelectDialog.this.isFinishing()) {
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String response) {
                                // On failure, the activity shows a toast and closes the same way
                                // as on success, with no broadcast and no flags set.
                                if (getApplicationContext() != null) {
                                    ToastUtil.showToast(getApplicationContext(), R.string.avatar_image_upload_failed);
                                    if (TakePicSelectDialog.this != null && !TakePicSelectDialog.this.isFinishing()) {
                                        finish();
                                    }
                                }
                            }
                        });

                        uploadTask.execute();
                    } else {
                        ToastUtil.showToast(this, R.string.image_crop_failed);
                    }
                } else {
                    ToastUtil.showToast(this, R.string.image_not_exists);
                }
            }
        } else {
            finish();
        }
    }

}
