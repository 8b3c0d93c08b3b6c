/*
 * Lets the user fill in a profile (nickname, birthday, sex, avatar) on the first login. initData
 * loads the local User record for the sub-user id passed in the intent, fills the views and sets
 * the Next button state through showBtn. Each picker's listener writes the choice into both the
 * matching field and mUserDataBean, then runs showBtn again. An avatar goes from the camera or
 * gallery to a crop into mImagePath, then UPDATE_MSG uploads it to OSS, then HTTP_DATA shows it
 * and syncs the server without leaving the page. Next posts the whole record; on code 200 it saves
 * the record locally and opens MainActivity.
 */
package com.normevik.elink.activity.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.elink.views.SetBirthPopupWindow;
import com.normevik.elink.views.SetSexPopupWindow;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.httplib.app.user.SubUserHttpUtils;
import com.normevik.httplib.oss.OssUploadFilesUtils;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.MoveDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.FileProvider7;
import com.normevik.modulebase.utils.GlideRoundTransform;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.utils.UserDataUtils;
import com.normevik.modulebase.widget.MyTextHintImage;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 第一次登录填写个人资料
 */
public class FirstLoginActivity extends AppBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The request codes 2, 3 and 4 must stay distinct, because onActivityResult routes each result
     * by this value.
     */
    private final int CAMERA_RETURN = 2;//相机返回
    private final int PHOTO_RETURN = 3;//相册返回
    private final int CROP_RETURN = 4;//裁剪返回
    private TextView mTvNext;//下一步
    private ImageView mImgAvatar;//头像
    private MyTextHintImage mLayoutCompatName;//姓名
    private MyTextHintImage mLayoutCompatBirthday;//生日
    private MyTextHintImage mLayoutCompatSex;//性别
    /**
     * The same array is passed to EasyPermissions, and its first entry is used for the rationale
     * check in onPermissionsDenied.
     */
    private String[] CAMERA = {Manifest.permission.CAMERA};
    private final int PERMISSION = 101;//请求相机权限的回调码
    private MoveDataDialog moveDataDialog;//修改名字dialog
    private HintDataDialog mHintDataDialog;//权限访问弹框
    private OpenPhotoDialog mOpenPhotoDialog;//打开相机/相册的弹框
    /**
     * initData sets this from PhotoUtils.getAvatarImagePath. The camera writes here, the crop
     * reads and writes here, and the OSS upload reads from here.
     */
    private String mImagePath;//拍照的裁剪后的图片的路径
    /**
     * This Uri is built from mImagePath with FileProvider7, so the camera output and the crop
     * input point at the same file.
     */
    private Uri photoOutputUri;//拍照输出的uri地址
    /**
     * UPDATE_MSG and HTTP_DATA are the what values that uiHandlerMessage switches on.
     */
    private final int UPDATE_MSG = 5;//更新UI的Msg
    private final int HTTP_DATA = 6;//请求完数据
    private TextView mTvUserId;
    private LoadingIosDialogFragment mDialogFragment;//加载框
    /**
     * Remote object path of the avatar. upAvatarOss reuses it when it already starts with the OSS
     * prefix, and otherwise generates a new one.
     */
    private String mPhoto = "";
    private OssUploadFilesUtils mOssUploadFilesUtils;//上传到阿里云的工具类
    private SubUserHttpUtils mSubUserHttpUtils;//请求子用户接口的工具类
    /**
     * Stays -1 when the intent lacks the "subUserId" extra, and is then used as the database
     * lookup key.
     */
    private long mSubUserId = 0;
    /**
     * appUserId and token are read from SP in initData. With a zero id or an empty token,
     * updateUser returns without sending anything.
     */
    private long appUserId;//账号id
    private String token;//token

    /**
     * mStatusBarColor is inherited from AppBaseActivity. Setting it in the constructor gives it a
     * value before any lifecycle callback runs.
     */
    public FirstLoginActivity() {
        mStatusBarColor = R.color.public_white;
    }

    @Override
    protected void initView() {
        // The first-login page hides the up arrow, so the user can only leave through Next.
        if (null != mToolbar && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);//不显示返回按钮
        }
        mImgAvatar = findViewById(R.id.img_first_login_avatar);
        mTvUserId = findViewById(R.id.tv_first_login_userId);
        mLayoutCompatName = findViewById(R.id.ll_first_login_name);
        mLayoutCompatBirthday = findViewById(R.id.ll_user_info_birthday);
        mLayoutCompatSex = findViewById(R.id.ll_user_info_sex);
        mTvNext = findViewById(R.id.tv_first_login_next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_login;
    }

    //标题栏返回
    @Override
    protected void myFinish() {
    }


    /**
     * Messages arrive through mHandler. UPDATE_MSG follows a finished crop; HTTP_DATA follows a
     * successful upload.
     */
    @Override
    protected void uiHandlerMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_MSG:
                // A crop can return RESULT_OK without writing a file. In that case the loading
                // dialog is dismissed and nothing is uploaded.
                if (new File(mImagePath).exists()) {
                    showLoading();
                    upAvatarOss();
                } else {
                    dismissLoading();
                }
                break;
            case HTTP_DATA:
                // The local cropped file is shown with isRemote false, so no URL prefix is added.
                // The server update runs without navigating, and its callback dismisses the
                // loading dialog that UPDATE_MSG opened.
                showAvatar(mImagePath, false);
                updateUser(mUserDataBean, false);
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    protected void initListener() {
        mImgAvatar.setOnClickListener(this);
        mLayoutCompatName.setOnClickListener(this);
        mLayoutCompatBirthday.setOnClickListener(this);
        mLayoutCompatSex.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_first_login_avatar://头像
                showOpenPhotoDialog();
                break;
            case R.id.ll_first_login_name://名字
                showMoveName(nickname);
                break;
            case R.id.ll_user_info_sex://性别
                showSexPop();
                break;
            case R.id.ll_user_info_birthday://生日
                showBirthPop();
                break;
            case R.id.tv_first_login_next://下一步
                // The tag is the Boolean that showBtn sets. It is true only when sex, name and
                // birthday are all filled, so a gray button ignores the tap.
                if ((boolean) mTvNext.getTag()) {
                    //请求完数据再跳转
                    next();
                }
                break;
        }
    }

    /**
     * 保存到服务器
     */
    private void next() {
        // Passing true makes a successful save store the record locally and open the main screen.
        updateUser(mUserDataBean, true);
    }

    /**
     * 更新服务器的用户数据
     *
     * @param userDataBean 用户数据
     * @param isGoHome     成功后是否进入主界面
     */
    private void updateUser(User userDataBean, boolean isGoHome) {
        // The HTTP helper is created lazily and reused for every later update.
        if (mSubUserHttpUtils == null) {
            mSubUserHttpUtils = new SubUserHttpUtils();
        }
        // Without credentials the method returns before showing the loading dialog, so a tap on
        // Next has no visible effect.
        if (appUserId == 0 || token == null || token.equals("")) {
            return;
        }
        //同步服务器
        if (isGoHome) {
            // The loading dialog is shown only on the Next path. The avatar path already shows one
            // from UPDATE_MSG.
            showLoading();
        }
        // Height, weight and their units are sent exactly as loaded from the database, because
        // this page never edits them.
        mSubUserHttpUtils.postUpdateSubUser(appUserId, token, userDataBean.getSubUserId(), userDataBean.getNickname(),
                userDataBean.getPhoto(), userDataBean.getSex(), userDataBean.getBirthday(), userDataBean.getHeight(), userDataBean.getWeight(),
                userDataBean.getHeightUnit(), userDataBean.getWeightUnit(), new SubUserHttpUtils.OnUpdateSubUserListener() {
                    @Override
                    public void onSuccess(UpdateSubUserBean bean) {
                        dismissLoading();
                        int code = bean.getCode();
                        // Only code 200 counts as success. For the avatar sync (isGoHome false)
                        // nothing more happens, and the local database is updated only on the Next
                        // path.
                        if (code == 200) {
                            if (isGoHome) {
                                //保存本地数据库
                                DBHelper.getInstance().updateUser(mUserDataBean);

                                //完成后跳转到主界面
                                startActivity(new Intent(mContext, MainActivity.class));
                                // Finishing removes this page, so back navigation from
                                // MainActivity does not return here.
                                finish();//销毁
                            }
                        } else {
                            // Every non-200 code goes to the shared HttpCodeIm handler.
                            httpDataProcess(code);
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismissLoading();
                        // A transport failure is reported as code 400, so it reaches the same
                        // handler as a server error.
                        httpDataProcess(400);
                    }
                });

    }

    private void httpDataProcess(int code) {
        HttpCodeIm.getInstance().onCode(code);
    }

    /**
     * 隐藏加载的对话框
     */
    private void dismissLoading() {
        // If the loading dialog was never created, this does nothing.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
    }

    private void showLoading() {
        //加载提示框
        if (mDialogFragment == null) {
            // A single dialog instance is created on first use and reused by every later call.
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * 弹框
     */
    private void showBirthPop() {
        // The field default "1900-01-01" or an empty value means unset, so the picker opens at
        // 1992-06-15. Only the field changes here; the bean and the button wait for BirthListener.
        if (birthday.equalsIgnoreCase("1900-01-01") || TextUtils.isEmpty(birthday)) {
            //默认生日
            birthday = "1992-06-15";
        }
        SetBirthPopupWindow setBirthPopupWindow = new SetBirthPopupWindow(mContext, birthday, new BirthListener(), getString(R.string.birthday));
        // The window stays dimmed while the popup is open, and the dismiss listener restores full
        // alpha.
        isShowPop(true);//背景变暗
        setBirthPopupWindow.setOnDismissListener(() -> isShowPop(false));//背景变亮
        setBirthPopupWindow.showAtLocation(mLayoutCompatBirthday, Gravity.CENTER, 0, 0);
    }

    private void showSexPop() {
        // showSex stores the current sex in the row's tag, so the popup opens on the value last
        // shown.
        sex = (int) mLayoutCompatSex.getTag();
        SetSexPopupWindow setSexPopupWindow = new SetSexPopupWindow(mContext, sex, new SexListener(), getString(R.string.gender));
        isShowPop(true);//背景变暗
        setSexPopupWindow.setOnDismissListener(() -> isShowPop(false));//背景变亮
        setSexPopupWindow.showAtLocation(mLayoutCompatSex, Gravity.CENTER, 0, 0);
    }

    private void showMoveName(String name) {
        // The dialog is built once. Later opens call initData with the current nickname, so the
        // dialog shows the name last saved.
        if (moveDataDialog == null) {
            moveDataDialog = new MoveDataDialog(mContext, new MoveNameListener(), getString(R.string.nickname), "", name, 1);
            moveDataDialog.show();
        } else {
            moveDataDialog.initData(getString(R.string.nickname), "", name, 1);
            moveDataDialog.show();
        }
    }

    private void showOpenPhotoDialog() {
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(mContext, new OpenPhotoListener());
        }
        // The previous cropped image is deleted before a new pick, so a stale file cannot pass the
        // existence check in uiHandlerMessage.
        mOpenPhotoDialog.show();
        //删除照片
        File file = new File(mImagePath);
        if (file.isFile()) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //添加这一句表示对目标应用临时授权该Uri所代表的文件
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置相机拍照输出的地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(intent, CAMERA_RETURN);
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        // The gallery returns the chosen image's content Uri in the result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_RETURN);
    }

    /**
     * 裁剪
     *
     * @param data
     */
    private void startPhotoZoom(Uri data, int outputY) {
        // PhotoUtils builds the crop intent with mImagePath as its output. Callers pass 200 as
        // outputY.
        Intent intent = PhotoUtils.startPhotoZoom(data, mImagePath, outputY);
        startActivityForResult(intent, CROP_RETURN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling at any stage (camera, gallery or crop) stops the chain with no upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RETURN:
                //设置1:1的头像
                startPhotoZoom(photoOutputUri, 200);
                break;
            case PHOTO_RETURN:
                if (null == data) {
                    return;
                }
                Uri originalUri = data.getData();
                //设置1:1的头像
                startPhotoZoom(originalUri, 200);
                break;
            case CROP_RETURN:
                //上传头像
                mHandler.sendEmptyMessage(UPDATE_MSG);
                break;
        }
    }

    /**
     * 上传到阿里云
     */
    private void upAvatarOss() {
        if (mOssUploadFilesUtils == null) {
            mOssUploadFilesUtils = new OssUploadFilesUtils();
        }
        // Example: on a first login mPhoto is empty, so a new path comes from newImagePath. A path
        // that already has the prefix is reused for the new upload.
        if (mPhoto == null || mPhoto.equals("") || !mPhoto.startsWith(mOssUploadFilesUtils.startStr)) {

            mPhoto = mOssUploadFilesUtils.newImagePath();
        }
        L.i(TAG, "上传的链接:" + mPhoto);
        mOssUploadFilesUtils.upAvatarOss(mContext, mPhoto, mImagePath, new OssUploadFilesUtils.OnOssListener() {
            @Override
            public void onSuccess(PutObjectRequest request) {
                L.i(TAG, "成功");
                // The bean's photo changes only after a successful upload. UI work is handed to
                // mHandler instead of being done in this callback.
                mUserDataBean.setPhoto(mPhoto);
                mHandler.sendEmptyMessage(HTTP_DATA);
            }

            @Override
            public void onUploading(long currentSize, long totalSize) {
                L.i(TAG, "上传中");
            }

            @Override
            public void onFailed(PutObjectRequest request) {
                L.i(TAG, "失败");
                // On failure the loading dialog closes and mUserDataBean keeps its old photo.
                dismissLoading();
                MyToast.makeText(mContext, R.string.upload_failed_tips, Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * 弹框时背景变暗
     *
     * @param isShowPop
     */
    private void isShowPop(boolean isShowPop) {
        //设置背景半透明
        if (isShowPop) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // An alpha of 0.6 dims the whole activity window behind the popup.
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's sub-user id is read first, then initData reloads the page from the
        // intent, the database and the preferences.
        if (intent != null) {
            mSubUserId = intent.getLongExtra("subUserId", -1);
        }
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, and the database lookup below then decides between an
            // existing record and a blank User.
            mSubUserId = intent.getLongExtra("subUserId", -1);
        }

        appUserId = SP.getInstance().getAppUserId();
        token = SP.getInstance().getToken();

        // A blank User is used when no record matches, so every setter below always has a target.
        User userId = DBHelper.getInstance().findUserId(mSubUserId);
        if (userId != null) {
            mUserDataBean = userId;
        } else {
            mUserDataBean = new User();
        }

        if (null != mTvTopTitle) {
            mTvTopTitle.setVisibility(View.GONE);
        }
        // Without bound views, the data is loaded but no view is filled and no button state is
        // set.
        if (null == mTvNext) {
            return;
        }

        mTvNext.setVisibility(View.VISIBLE);
        mTvUserId.setText("ID:" + appUserId);
        mTvUserId.setTextColor(getResources().getColor(R.color.btnDisenableColor));
        mTvNext.setText(R.string.next_bt);
        sex = mUserDataBean.getSex();
        nickname = mUserDataBean.getNickname();
        birthday = mUserDataBean.getBirthday();
        // Height and weight are stored as strings on User and parsed here, although this page
        // never shows them.
        height = Float.parseFloat(mUserDataBean.getHeight());
        heightUnit = mUserDataBean.getHeightUnit();
        weight = Float.parseFloat(mUserDataBean.getWeight());
        weightUnit = mUserDataBean.getWeightUnit();
        // mPhoto keeps the remote path so that upAvatarOss can reuse it.
        mPhoto = mUserDataBean.getPhoto();
        String s = null;
        try {
            // The avatar value is derived from the stored photo, sex and age. An exception leaves
            // s null, and the bean keeps its stored photo.
            s = AvatarUtils.showAvatarNoFlash(mContext, null, 100, mUserDataBean.getPhoto(), mUserDataBean.getSex(), TimeUtils.getAge(mUserDataBean.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (s != null) {
            mUserDataBean.setPhoto(s);
        }
        // The possibly replaced photo is written back to the local database right away.
        DBHelper.getInstance().updateUser(mUserDataBean);
        mLayoutCompatName.setTextHint(nickname);
        showBirthday(birthday);
        showSex(sex);
        mImagePath = PhotoUtils.getAvatarImagePath(getApplicationContext());
        photoOutputUri = FileProvider7.getUriForFile(mContext, new File(mImagePath));

        // This first call sets the Next tag that onClick casts, so the tag exists before any tap.
        showBtn(sex, nickname, birthday, mTvNext);
    }

    /**
     * 设置下一步按钮的状态
     *
     * @param sex      性别
     * @param name     名字
     * @param birthDay 生日
     * @param btn      当前Btn
     */
    private void showBtn(int sex, String name, String birthDay, View btn) {
        // Sex 2 is the field's starting value and counts as unset. Example: sex 0, name "A",
        // birthday "1990-01-01" gives a blue button and tag true; a birthday of "1900-01-01" gives
        // gray and false.
        if (sex != 2 && !name.equals("") && !birthDay.equals("") && !birthDay.equals("1900-01-01")) {
            btn.setBackgroundResource(R.drawable.bg_btn_rectangle_blue);
            btn.setTag(true);
        } else {
            btn.setTag(false);
            btn.setBackgroundResource(R.drawable.bg_btn_rectangle_gray);
        }
    }

    /**
     * These defaults are the unset markers that showBtn and showBirthPop test for: empty name,
     * "1900-01-01" and sex 2.
     */
    private String nickname = "";//名字
    private String birthday = "1900-01-01";//生日
    private int sex = 2;//性别
    private float height = 0.0f;//身高
    private String heightUnit = "";//身高单位
    private float weight = 0.0f;//体重
    private String weightUnit = "";//体重单位

    /**
     * 显示性别
     *
     * @param sex 性别
     */
    private void showSex(int sex) {
        // The not-filled tip is passed to UserDataUtils as the text to show when sex has no label.
        String data = mContext.getString(R.string.personal_information_not_fill_tips);//首次进入无数据
        String sexString = UserDataUtils.showSex(sex, mContext.getString(R.string.male), mContext.getString(R.string.female), data);
        mLayoutCompatSex.setTextHint(sexString);
        // showSexPop reads this tag back to preselect the popup.
        mLayoutCompatSex.setTag(sex);
    }

    /**
     * 显示生日
     *
     * @param birth 生日String
     */
    private void showBirthday(String birth) {
        // The not-filled tip is passed to UserDataUtils as the text to show when the birthday has
        // no display form.
        String data = mContext.getString(R.string.personal_information_not_fill_tips);//首次进入无数据
        String birthday1 = UserDataUtils.showBirthday(birth, data);
        mLayoutCompatBirthday.setTextHint(birthday1);
    }

    /**
     * Set in initData, changed by each listener and by the upload callback, and sent whole by
     * updateUser.
     */
    private User mUserDataBean = null;

    /**
     * 设置头像
     *
     * @param imagePath 图片路径
     * @param isRemote  是否网络图
     */
    private void showAvatar(String imagePath, boolean isRemote) {
        RequestOptions options = new RequestOptions();
        String mImgPath;
        // The prefix is added only for a non-empty remote path that does not already contain
        // "http".
        if (isRemote && (!imagePath.contains("http")) && !imagePath.equals("")) {
            //远程图片需要加前缀
            mImgPath = "http://avatars.example/" + imagePath;
        } else {
            mImgPath = imagePath;
        }

        // Both caches are off because mImagePath is reused for every pick, so the same path must
        // load its new contents.
        options.placeholder(R.drawable.avatar)//占位图
                .skipMemoryCache(true)//取消内存缓存
                .diskCacheStrategy(DiskCacheStrategy.NONE)//取消SD卡缓存
                .transform(new GlideRoundTransform(mContext, 100));

        Glide.with(mContext).load(mImgPath).apply(options).into(mImgAvatar);
    }

    /**
     * EasyPermission分装了权限请求的处理，
     * 简化了样板代码
     */
    protected void initPermissions() {
        // If the permission is already held, the camera opens at once. Otherwise the result comes
        // back through onRequestPermissionsResult to the callbacks below.
        if (!EasyPermissions.hasPermissions(this, CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        } else {
            openCamera();
            if (null != mOpenPhotoDialog) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    //成功的回调
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens as soon as the grant arrives, and the chooser dialog closes.
        openCamera();
        if (null != mOpenPhotoDialog) {
            mOpenPhotoDialog.dismiss();
        }
    }

    //失败的回调
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When Android would show a rationale, a toast repeats the reason. Otherwise a dialog
        // appears whose confirm button calls AppStart.startUseSetActivity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA[0])) {
            Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            mHintDataDialog = new HintDataDialog(this, getString(R.string.warm_reminder_title), getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View view) {
                    AppStart.startUseSetActivity(FirstLoginActivity.this);
                }

                @Override
                public void tvCancelListener(View view) {

                }
            });
            mHintDataDialog.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what makes onPermissionsGranted and
        // onPermissionsDenied fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Applies a confirmed nickname to the field, the bean and the row, then rechecks the Next
     * button.
     */
    private class MoveNameListener implements MoveDataDialog.DialogListener {

        @Override
        public void tvCancelListener(View view) {
            if (moveDataDialog != null) {
                moveDataDialog.dismiss();
            }
        }

        @Override
        public void tvSucceedListener(View view, String succeedData) {
            if (moveDataDialog != null) {
                moveDataDialog.dismiss();
            }

            // An empty confirmed name is stored as given, and showBtn then turns the button gray.
            nickname = succeedData;
            mUserDataBean.setNickname(nickname);
            mLayoutCompatName.setTextHint(nickname);
            showBtn(sex, nickname, birthday, mTvNext);
        }

        @Override
        public void etModifyName(EditText editText) {

        }
    }

    /**
     * Routes the chooser's three buttons; each one also closes the dialog.
     */
    private class OpenPhotoListener implements OpenPhotoDialog.DialogListener {
        @Override
        public void onCancelListener(View v) {
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenPhotoListener(View v) {
            openPhoto();
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenCameraListener(View v) {
            // initPermissions may already have dismissed the dialog, so it is dismissed a second
            // time here.
            initPermissions();
            mOpenPhotoDialog.dismiss();

        }
    }

    /**
     * A chosen date updates the field, the label and the bean, then reruns showBtn so the button
     * reflects it.
     */
    private class BirthListener implements SetBirthPopupWindow.OnBirthChangeListener {
        @Override
        public void onBirthChanged(String succeedData) {
            birthday = succeedData;
            showBirthday(birthday);
            mUserDataBean.setBirthday(birthday);
            showBtn(sex, nickname, birthday, mTvNext);
        }
    }

    /**
     * A chosen sex updates the field, the row label and tag (through showSex) and the bean, then
     * rechecks the Next button.
     */
    private class SexListener implements SetSexPopupWindow.OnSexChangedListener {
        @Override
        public void onSexListener(int succeedData) {
            sex = succeedData;
            showSex(sex);
            mUserDataBean.setSex(sex);
            showBtn(sex, nickname, birthday, mTvNext);
        }
    }

}
