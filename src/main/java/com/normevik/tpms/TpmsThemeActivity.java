/*
 * Lets the user pick a theme image for one tyre-pressure device, shown as a two-column grid of
 * themes from the database plus a trailing "add" tile. Tapping a stored theme saves its id in SP
 * as that device's default. Tapping the add tile offers gallery or camera, and the chosen image
 * goes through a crop activity into a file in the external cache. MyHandler then decodes that file
 * off the main thread, scales it to 360x560 and writes a JPEG under the app's files dir at
 * tpms/<deviceId>. It then stores a theme with id 6 in the database, makes it the default and puts
 * it at list index 6. showOpenPhotoDialog must run first, because it sets url, mImagePath,
 * photoOutputUri and myHandler, which the camera, crop and copy steps all read.
 */
package com.normevik.tpms;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.TpmsThemeData;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.tpms.Adapter.ThemeAdapter;
import com.normevik.modulebase.utils.FileProvider7;
import com.normevik.tpms.utils.TpmsThemeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description:主题界面
 */
public class TpmsThemeActivity extends BaseLanguageActivity implements EasyPermissions.PermissionCallbacks {

    private RecyclerView theme_rv;
    private ThemeAdapter themeAdapter;
    private List<TpmsThemeData> tpmsThemeDatas;

    /**
     * Device id and type read from the launching Intent; both default to 0 when the extra is
     * absent.
     */
    private long mDevicerId;
    private int mCid;

    /**
     * Permission set checked and requested for the camera path; onPermissionsDenied reads its
     * first entry for the rationale check.
     */
    private String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    /**
     * Only EasyPermissions request code used here, which is why onPermissionsGranted does not
     * check requestCode.
     */
    private final int PERMISSION = 101;
    private HintDataDialog mHintDataDialog;

    /**
     * 图片路径
     */
    private String mImagePath;     //当前主题图片的路径
    /**
     * Assigned here and read nowhere else in this class.
     */
    private String mPhotoOtherlocal = "";
    /**
     * External cache directory with a trailing separator; creatFile sets it.
     */
    private String workingPath;
    /**
     * FileProvider Uri for mImagePath: the camera writes its photo there, and the crop step reads
     * it back.
     */
    private Uri photoOutputUri;

    /**
     * 相机
     */
    private final int CAMERA_RETURN = 2;
    /**
     * 相册
     */
    private final int PHOTO_RETURN = 3;
    /**
     * 图片剪切后返回
     */
    private final int CROP_RETURN = 4;

    /**
     * Used only as a Message.what for MyHandler. It is sent after copy has written the scaled
     * file.
     */
    private final int COPY_SUCCESS = 5;
    /**
     * 打开相册 相机dialog
     */
    OpenPhotoDialog mOpenPhotoDialog;
    /**
     * Created on the first showOpenPhotoDialog call, which runs on the main thread. That makes its
     * messages run on the main thread even when copy posts them from a worker.
     */
    private MyHandler myHandler;
    /**
     * Target directory for saved themes, files dir + "tpms" + deviceId, with no trailing
     * separator; mypath supplies the leading one.
     */
    private String url = "";
    /**
     * Name of the JPEG being saved, e.g. "/1700000000000.jpg". It is set on the main thread and
     * read later by the worker and by COPY_SUCCESS.
     */
    String mypath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpms_activity_theme);
        theme_rv = findViewById(R.id.theme_rv);
        theme_rv.setLayoutManager(new GridLayoutManager(this, 2));
        Toolbar toolbar = findViewById(R.id.toolbar);   //设置于actionbar
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        TextView toolbar_title = findViewById(R.id.toolbar_title);//标题
        toolbar_title.setText(R.string.smart_tpms_theme_setting);
        initdata();
    }

    private void initdata() {
        mDevicerId = getIntent().getLongExtra("device_id", 0);
        mCid = getIntent().getIntExtra("deviceType", 0);
        // The list returned by the database helper is changed in place below, so it must accept
        // add and remove.
        tpmsThemeDatas = DBHelper.getDbTpmsTHemeHeleper().getTheme(mDevicerId);
        // The add tile is told apart from stored themes only by its null id; the click handler
        // branches on that id.
        TpmsThemeData tpmsThemeData = new TpmsThemeData();
        tpmsThemeData.setImgId(R.drawable.add_black);
        tpmsThemeData.setId(null);
        tpmsThemeDatas.add(tpmsThemeData);
        if (themeAdapter == null) {
            // The default theme is stored under a key made of the device id followed by
            // TpmsThemeUtils.DEFAULTThEME, so each device keeps its own default.
            themeAdapter = new ThemeAdapter(this, tpmsThemeDatas, SP.getInstance().getInt(mDevicerId + TpmsThemeUtils.DEFAULTThEME),
                    new ThemeAdapter.OnItemClickListener() {
                        @Override
                        public void onIthem(TpmsThemeData position) {
                            //拍照和相册
                            if (position.getId() != null) {
                                //如果是默认主题则保存
                                SP.getInstance().setInt(mDevicerId + TpmsThemeUtils.DEFAULTThEME, (int) position.getId().intValue());
                            } else {
                                showOpenPhotoDialog();
                            }
                        }
                    });
            theme_rv.setAdapter(themeAdapter);
        } else {
            // A repeat call only refreshes the adapter, which still holds the same list reference.
            themeAdapter.notifyDataSetChanged();
        }
    }

    private void creatFile() {
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null) {
            workingPath = externalCacheDir.getAbsolutePath() + File.separator;
        }
        //主题图片路径
        mImagePath = workingPath + "theme.jpg";
    }

    private void showOpenPhotoDialog() {
        // The paths, handler, Uri and dialog are built once, on first use, and reused for every
        // later pick.
        if (mOpenPhotoDialog == null) {
            url = getFilesDir().getPath() + File.separator + "tpms" + File.separator + mDevicerId;
            creatFile();
            myHandler = new MyHandler(this);
            photoOutputUri = FileProvider7.getUriForFile(this, new File(mImagePath));
            mOpenPhotoDialog = new OpenPhotoDialog(this, new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
        // Deletes the previous theme.jpg each time the dialog opens, before a new image is picked
        // or taken.
        File file = new File(mImagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private class OpenPhotoListener implements OpenPhotoDialog.DialogListener {
        @Override
        public void onCancelListener(View view) {
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenPhotoListener(View view) {
            openPhoto();
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenCameraListener(View view) {
            // The dialog is dismissed here even while the permission request is still pending.
            initPermissions();
            mOpenPhotoDialog.dismiss();
        }
    }

    /**
     * 检测相机权限
     */
    protected void initPermissions() {
        if (EasyPermissions.hasPermissions(this, CAMERA)) {
            openCamera();
            if (mOpenPhotoDialog != null)
                mOpenPhotoDialog.dismiss();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        openCamera();
        if (mOpenPhotoDialog != null)
            mOpenPhotoDialog.dismiss();
    }

    /**
     * This class makes only one request, so requestCode is not checked.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // While the system will still show a rationale, a toast says why. Otherwise the user is sent to
        // the app settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA[0])) {
            Toast.makeText(this, getResources().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog's confirm button hands off to AppStart.startUseSetActivity; cancel does
            // nothing.
            mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title),
                    getResources().getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {
                @Override
                public void tvCancelListener(View view) {

                }

                @Override
                public void tvSucceedListener(View view) {
                    AppStart.startUseSetActivity(TpmsThemeActivity.this);
                }
            });
            mHintDataDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is given read access to photoOutputUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(intent, CAMERA_RETURN);
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_RETURN);
    }

    /**
     * 剪切
     */
    private void startPhotoZoom(Uri uri, int size) {
        // The crop activity writes its result to mImagePath, which MyHandler reads after
        // CROP_RETURN.
        startActivityForResult(PhotoUtils.startPhotoZoom(uri, mImagePath, size), CROP_RETURN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop screen ends the flow here, and nothing is saved.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RETURN:
                // The camera result carries no image; the photo is already at photoOutputUri, so
                // that Uri is cropped.
                startPhotoZoom(photoOutputUri, 560);
                break;
            case PHOTO_RETURN:
                if (data != null) {
                    // The gallery returns the picked image's content Uri in the result Intent.
                    startPhotoZoom(data.getData(), 560);
                }
                break;
            case CROP_RETURN:
                // A message is posted instead of doing the work here, so decoding and writing
                // happen on worker threads.
                myHandler.sendEmptyMessage(CROP_RETURN);
                break;
        }
    }

    private void copy(String FileName, Bitmap bitmaps) {
        //检测SD卡是否存在
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 获得图片的宽高
        int width = bitmaps.getWidth();
        int height = bitmaps.getHeight();
        // 设置想要的大小
        int newWidth = 360;
        int newHeight = 560;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmaps = Bitmap.createBitmap(bitmaps, 0, 0, width, height, matrix,
                true);
        // Quality 100 gives JPEG's largest output for this bitmap.
        bitmaps.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] buffer = baos.toByteArray();

        File dir = new File(url);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // FileName starts with a separator, e.g. url + "/1700000000000.jpg".
            File cache = new File(url + FileName);
            if (!cache.exists()) {
                cache.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(cache);
            fos.write(buffer);

            fos.close();
            // Sent only after a successful write. An IOException is just printed, so the list and
            // database stay unchanged.
            myHandler.sendEmptyMessage(COPY_SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class MyHandler extends Handler {
        private WeakReference mActivity;

        public MyHandler(TpmsThemeActivity activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CROP_RETURN:
                    int length = tpmsThemeDatas.size();
                    // A timestamp name makes each save a new file rather than overwriting the
                    // previous custom theme.
                    mypath = File.separator + System.currentTimeMillis() + ".jpg";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(mImagePath);
                            Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    copy(mypath, bitmap);
                                }
                            }).start();
                        }
                    }).start();
                    break;
                case COPY_SUCCESS:
                    TpmsThemeData tpmsThemeData = new TpmsThemeData();
                    // Every custom image is saved under the same id, 6, so the value stored in SP
                    // and the list slot used are always 6.
                    tpmsThemeData.setId(6l);
                    tpmsThemeData.setImgUrl(url + mypath);
                    tpmsThemeData.setDeviceId(mDevicerId);
                    tpmsThemeData.setCid(mCid);
                    DBHelper.getDbTpmsTHemeHeleper().saveTheme(tpmsThemeData);
                    SP.getInstance().setInt(mDevicerId + TpmsThemeUtils.DEFAULTThEME, tpmsThemeData.getId().intValue());
                    // Example: with 7 entries, the last being the add tile, the new theme goes in
                    // at index 6 and the add tile moves to index 7. Once the list has 8 entries,
                    // index 6 is replaced instead. With fewer than 6, only the database and SP
                    // change.
                    if (tpmsThemeDatas.size() >= 8) {
                        tpmsThemeDatas.remove(6);
                        tpmsThemeDatas.add(6, tpmsThemeData);
                    } else if (tpmsThemeDatas.size() >= 6) {
                        tpmsThemeDatas.add(6, tpmsThemeData);
                    }
                    themeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
