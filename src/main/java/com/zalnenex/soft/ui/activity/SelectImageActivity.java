/*
 * Lets the user take a photo or pick one from the gallery, scales it with BitmapTool to the 700 by
 * 700 bounds, and returns a JPEG path to the caller. onClick starts the camera with request code 1
 * or the picker with request code 2. onActivityResult decodes and saves the image on a worker
 * thread. The worker sends message 1 to handler, which runs on the main thread, puts the path
 * under FILE_PATH with RESULT_OK and finishes. Cancel goes back without setting a result.
 */
package com.zalnenex.soft.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnenex.soft.R;
import com.zalnenex.soft.controller.SelectImageActivityController;
import com.zalnenex.soft.utils.BitmapTool;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SelectImageActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller receives the saved image path.
     */
    public static final String FILE_PATH = "file_path";

    public TextView mTv_take_photo;
    public TextView mTv_select_photo, mTv_cancel;

    /**
     * Target width and height passed to BitmapTool.getSmallBitmap for every saved image.
     */
    private int mWidth = 700;
    private int mHeight = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_img_layout);
        bindViews();
    }

    private void bindViews() {
        mTv_take_photo = (TextView) findViewById(R.id.tv_take_photo);
        mTv_select_photo = (TextView) findViewById(R.id.tv_select_photo);
        mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
        mTv_select_photo.setOnClickListener(this);
        mTv_take_photo.setOnClickListener(this);
        mTv_cancel.setOnClickListener(this);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may call
     * setResult and finish.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    String path = (String) msg.obj;
                    // A null or empty path is turned into "", so the result always carries a
                    // string under FILE_PATH.
                    if (StringUtils.isEmpty(path)) {
                        path = "";
                    }
                    intent.putExtra(FILE_PATH, path);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    public void onEventMainThread(SelectImageActivityController event) {

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // A camera intent without an output target returns no Uri, only a small bitmap
                    // in the "data" extra, so that case is handled here.
                    if (uri == null) {
                        // Without mounted external storage it shows a toast and finishes with no
                        // result, even though the file below is written to the cache directory.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            // 通过Extra传递照片

                            final Bitmap bitmap = (Bitmap) data.getExtras().get(
                                    "data");
                            new Thread() {
                                public void run() {
                                    super.run();
                                    // Each capture gets its own file in the app cache directory,
                                    // named with the current time in milliseconds.
                                    File file_bitmap = new File(getCacheDir(),System.currentTimeMillis()+".jpg");
                                    try {
                                        // Writes the bitmap, decodes it back at the target size
                                        // from that path, then overwrites the same file with the
                                        // smaller copy.
                                        BitmapTool.saveToSDCard(file_bitmap, bitmap);
                                        Bitmap t = BitmapTool.getSmallBitmap(file_bitmap.getPath(), mWidth, mHeight);
                                        BitmapTool.saveToSDCard(file_bitmap, t);
                                        //save to /data/data/packagename/cache
                                        Message msg = handler.obtainMessage(1);
                                        msg.obj = file_bitmap.getAbsolutePath();
                                        msg.sendToTarget();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // The extra bitmap is recycled after saving, whether or not
                                    // saving worked.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                            }.start();
                        } else {
                            ToastUtils.mustShow(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG);
                            finish();
                        }

                    } else {


                        // A returned Uri is turned into a file path before the worker starts; the
                        // scaled copy goes into the same folder as the source.
                        final String path = CommonUtils.getPath(getApplicationContext(), uri);
                        new Thread() {
                            public void run() {
                                super.run();
                                Bitmap t = BitmapTool.getSmallBitmap(path, mWidth, mHeight);
                                File file = new File(path);
                                file = file.getParentFile();
                                // The new file gets a timestamp name, so the source image is never
                                // overwritten.
                                File file_bitmap = new File(file,new Date().getTime() + ".jpg");
                                try {
                                    BitmapTool.saveToSDCard(file_bitmap, t);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // A save that failed posts no path.
                                Message msg = handler.obtainMessage(1);
                                msg.obj = file_bitmap.isFile() ? file_bitmap.getAbsolutePath() : null;
                                msg.sendToTarget();

                            }


                        }.start();

                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {


                    // The gallery result goes through the same resolve, scale and save steps as a
                    // camera result that returns a Uri.
                    Uri uri = data.getData();
                    final String path = CommonUtils.getPath(getApplicationContext(), uri);
                    new Thread() {
                        public void run() {
                            super.run();

                            Bitmap t = BitmapTool.getSmallBitmap(path, mWidth, mHeight);
                            File file = new File(path);
                            File file_images = file.getParentFile();
                            File file_bitmap = new File(file_images,new Date().getTime() + ".jpg");
                            try {
                                BitmapTool.saveToSDCard(file_bitmap, t);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            Message msg = handler.obtainMessage(1);
                            // Sends null when the save did not produce a regular file; the handler
                            // turns that into "".
                            msg.obj = file_bitmap.isFile() ? file_bitmap.getAbsolutePath() : null;
                            msg.sendToTarget();
                        }
                    }.start();

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_photo:
                // The camera action string; with no output extra the camera returns only a
                // thumbnail in "data", handled under request code 1.
                Intent intent = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_select_photo:
                Intent pic_intent = new Intent(
                        Intent.ACTION_PICK);
                pic_intent.setType("image/*");
                startActivityForResult(pic_intent, 2);
                break;
            case R.id.tv_cancel:
                // Going back finishes without setResult, so the caller gets RESULT_CANCELED.
                onBackPressed();
                break;

            default:
                break;
        }
    }

}
