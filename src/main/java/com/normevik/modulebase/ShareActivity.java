/*
 * Turns a subclass's views or table rows into a picture or an .xls file and hands it to WeChat, to
 * Facebook or to local storage. The channel is chosen from a bottom popup opened by the toolbar
 * item img_public_right. The popup's chosen position is kept in shareShape. Once the content is
 * ready, a CREATESUCCESS message makes MyHandler resend shareShape as a message code, so positions
 * 1, 2 and 3 select WeChat, Facebook and save. Saving a picture first passes the storage
 * permission check, and a WRITE_SERVER activity result repeats that check.
 */
package com.normevik.modulebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solretro.excellib.ExcelUtil;
import com.solretro.excellib.ProjectBean;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.dialog.SharePopDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.BitmapScreenUtils;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulethird.ThirdLoginShare;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base for screens with a share menu item. Subclasses supply the views for an image share or the
 * rows for an .xls share, and set loacationView as the popup anchor. A picture is built on the
 * main thread, an .xls on a worker thread, and MyHandler then dispatches on the chosen channel.
 */
public abstract class ShareActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * 当前是不是图片分享
     */
    protected boolean isPic;
    /**
     * 定位
     */
    protected View loacationView;
    /**
     * 分享弹窗
     */
    private SharePopDialog sharePopDialog;
    /**
     * 分享的形式
     */
    private int shareShape = 0;
    /**
     * Receives CREATESUCCESS from both the UI-thread picture path and the worker-thread table
     * path. It is created in onCreate with no looper argument, so it handles messages on the main
     * thread.
     */
    private MyHandler myHandler;

    private Context mContext;
    /**
     * 分享的图片
     */
    private Bitmap picbitMap;
    /**
     * 图片分享
     */
    private List<View> views;
    private HintDataDialog mHintDataDialog;

    /**
     * The one permission requested before a picture is saved; its element 0 is used for the
     * rationale check.
     */
    private String[] WRITE_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code that onActivityResult answers by checking the storage permission again.
     */
    protected final int WRITE_SERVER = 102;

    /**
     * At 200 it stays clear of the positions 1 to 3 that MyHandler also receives as message codes.
     * PERMISSION is the EasyPermissions request code matched in onPermissionsDenied.
     */
    private static final int CREATESUCCESS = 200;
    private static final int PERMISSION = 101;
    /**
     * 图片保存地址
     */
    private String mSavePath;
    /**
     * 表格标题
     */
    private String[] xlstitle;
    /**
     * 表格值
     */
    private List<ProjectBean> projectBeanList;
    /**
     * 表格名字
     */
    private String xlsname;
    /**
     * 表格路径
     */
    private String filePath;
    /**
     * 表格全路径
     */
    private String excelFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myHandler = new WeakReference<>(new MyHandler()).get();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 窗口相应事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The share item builds a new popup each time, so the popup
        // reflects the current isPic value.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.img_public_right) {
            // Pictures get HelpAppConfig's WeChat and Facebook flags. Tables get false for
            // Facebook, which matches MyHandler showing only a toast for a table on position 2.
            if (isPic) {
                sharePopDialog = new SharePopDialog(this, HelpAppConfig.SUPPORT_WECHAT, HelpAppConfig.SUPPORT_FACE_BOOK, true, new SharePopDialog.OnItemListener() {
                    @Override
                    public void onItem(int postion) {
                        // The position is kept for MyHandler, which resends it as a message code
                        // once the content has been built.
                        shareShape = postion;
                        //初始化图片
                        views = initPic();
                        //开启线程
                        initShard();
                    }
                });
            } else {
                sharePopDialog = new SharePopDialog(this, HelpAppConfig.SUPPORT_WECHAT, false, true, new SharePopDialog.OnItemListener() {
                    @Override
                    public void onItem(int postion) {
                        shareShape = postion;
                        //初始化数据
                        xlstitle = initXlsTitleName();
                        projectBeanList = initXls();
                        //开启线程
                        initShareXls();

                    }
                });
            }
            // The window is dimmed while the popup shows, and the dismiss listener restores it.
            // The subclass must have set loacationView before this point because it anchors the
            // popup.
            isShowPop(true);
            sharePopDialog.setOnDismissListener(() -> isShowPop(false));
            sharePopDialog.showAtLocation(loacationView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // The share item also falls through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets the alpha of the whole window to 0.6 when visable is true and back to 1 otherwise.
     */
    private void isShowPop(boolean visable) {
        if (visable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.60f; // 0.0-1.0
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Recycles the previous bitmap before a new one is made, so each share holds at most one
     * rendered image. The save path defaults to the public Pictures directory the first time and
     * is kept after that.
     */
    private void initShard() {
        if (picbitMap != null) {
            picbitMap.recycle();
        }
        picbitMap = null;
        if (mSavePath == null) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getPath();
        }
        createPicture();
    }

    /**
     * The share goes on only when rendering returns a bitmap; a null result ends it with no
     * message and no feedback.
     */
    private void createPicture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // views is read on the main thread, which draws them. If initPic returns null,
                // nothing is rendered and no message is sent.
                if (views == null) return;
                picbitMap = BitmapScreenUtils.getScreenBitmap(views);
                if (picbitMap != null) {
                    myHandler.sendEmptyMessage(CREATESUCCESS);
                }
            }
        });
    }


    /**
     * The folder under the app's external files directory is made before the inputs are checked,
     * so it exists even when a subclass returns a null title or null rows and no table is written.
     */
    private void initShareXls() {
        //创建表格路径
        filePath = getExternalFilesDir(null) + "/Ailink";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (xlstitle == null) return;
        if (projectBeanList == null) return;
        createXls();
    }

    private void createXls() {
        //开启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A Locale.US formatter names each file by the moment it is made, so a share made
                // at 14:05:09 gets a name ending in _14-05-09.xls.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
                xlsname = String.format("%1$s.xls", dateFormat.format(new Date()));
                excelFileName = filePath + "/" + xlsname;
                // The sheet and its header row are created first, and the rows are then written
                // into the same file. The handler is notified once both calls return.
                ExcelUtil.initExcel(excelFileName, xlstitle, "sheet1");
                ExcelUtil.writeObjListToExcel(projectBeanList, excelFileName);
                myHandler.sendEmptyMessage(CREATESUCCESS);
            }
        }).start();
    }

    /**
     * Saves at once when the storage permission is held. Otherwise it asks through EasyPermissions
     * with request code PERMISSION, and the answer comes back through onRequestPermissionsResult
     * to onPermissionsGranted or onPermissionsDenied.
     */
    private void initPermissions() {
        //未获取权限
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            //请求获取权限
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION, WRITE_STORAGE);
        } else {
            //已经获得权限
            onPermissionsOk();
        }
    }

    private void onPermissionsOk() {
        // Writes the last rendered picbitMap to the gallery and reports the result in a toast.
        // Only the picture path reaches this call; save for a table just shows the file path.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_failer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // The request code is not checked here, so any granted request leads to a save.
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSION:
                // If a rationale can still be shown, a toast says why it is needed. Otherwise
                // the user is offered the system settings, and cancelling closes the activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title),
                            getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)),
                            new HintDataDialog.DialogListener() {
                                @Override
                                public void tvCancelListener(View view) {
                                    finish();
                                }

                                @Override
                                public void tvSucceedListener(View view) {
                                    //跳转设置
                                    AppStart.startUseSetActivity(ShareActivity.this);
                                }
                            });
                    mHintDataDialog.show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on, so that EasyPermissions can call the granted or denied
        // callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for WRITE_SERVER starts a new permission check, which saves the picture if
        // the permission is now held.
        if (requestCode == WRITE_SERVER) {
            initPermissions();
        }
    }

    /**
     * Message codes 1 to 3 are popup positions, and 200 signals that the content is ready. Any
     * other code, including the initial shareShape of 0, falls to the default branch and does
     * nothing.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://微信分享
                    // Each channel first checks that its app is installed. Otherwise a toast names
                    // the missing app and nothing is sent.
                    if (isPic) {
                        if (ThirdLoginShare.getInstance().isWXAppInstalled())
                            ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0);
                        else
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                    } else {
                        //分享表格
                        if (ThirdLoginShare.getInstance().isWXAppInstalled())
                            ThirdLoginShare.getInstance().ShareFileToWeiXin(excelFileName, xlsname);
                        else
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    //facebook
                    if (isPic) {
                        if (ThirdLoginShare.getInstance().isFacebookInstalled(ShareActivity.this))
                            ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, ShareActivity.this);
                        else
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                    } else {
                        MyToast.makeText(ShareActivity.this, getString(R.string.facebook_cant_share_file), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    if (isPic) {
                        initPermissions();
                    } else {
                        // For a table, save only reports the full path of the file that createXls
                        // has already written.
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_success) + excelFileName, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CREATESUCCESS:
                    //生成成功后开启分享的线程
                    myHandler.sendEmptyMessage(shareShape);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取图片的资源 得到Bitmap
     */
    protected abstract List<View> initPic();

    /**
     * 获取表格的值
     */
    protected abstract List<ProjectBean> initXls();

    /**
     * 获取表格的标题
     */
    protected abstract String[] initXlsTitleName();

}
