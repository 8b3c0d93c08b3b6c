/*
 * Shows one sub-user's profile (avatar, nickname, birthday, sex), lets each field be edited, and
 * lets the sub-user be deleted. initData reads the subUserId and userFlag extras, loads the User
 * row from DBHelper into mUserDataBean and fills the rows. Each later edit changes that shared
 * bean first, then posts the whole bean through SubUserHttpUtils, and writes it to the database
 * only when the server answers code 200. A new avatar is picked or shot with PictureSelector,
 * uploaded to OSS under a new path, and then the HTTP_DATA message makes uiHandlerMessage redraw
 * the avatar and submit the bean. Deletion is confirmed in a HintDataDialog, sent to the server,
 * then the local row is removed and a refresh broadcast is sent.
 */
package com.normevik.elink.activity.user;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.views.SetBirthPopupWindow;
import com.normevik.elink.views.SetSexPopupWindow;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.DeleteSubUserBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.httplib.app.user.SubUserHttpUtils;
import com.normevik.httplib.oss.OssUploadFilesUtils;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.MoveDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.GlideEngine;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.utils.UserDataUtils;
import com.normevik.modulebase.widget.MyTextHintImage;
import com.normevik.modulebase.widget.RoundBgTextView;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class UserDataActivity extends AppBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Message code handled by uiHandlerMessage: upload the local file at mImagePath if it exists.
     */
    private final int UPDATE_MSG = 5;
    private MoveDataDialog moveDataDialog;
    /**
     * Read from the "subUserId" extra, which defaults to -1 when absent; initStyle only looks the
     * user up when it is not 0.
     */
    private long mSubUserId;//副用户id
    /**
     * Message code sent after a successful OSS upload, so that uiHandlerMessage redraws the avatar
     * and posts the bean.
     */
    private final int HTTP_DATA = 6;
    /**
     * Read from the "userFlag" extra, default 0. A value of 1 shows appUserId and hides the delete
     * menu; any other value shows the relation and the delete icon.
     */
    private int userFlag;
    /**
     * Remote avatar path. It is replaced by a newly generated path just before each upload, and is
     * never null after initData.
     */
    private String mPhoto = "";//头像地址
    private RoundBgTextView mImgAvatar;//头像
    private TextView mTvUserId;//用户的id
    private MyTextHintImage mLayoutCompatName;//昵称
    private MyTextHintImage mLayoutCompatBirthday;//生日
    private MyTextHintImage mLayoutCompatSex;//性别
    private OpenPhotoDialog mOpenPhotoDialog;//打开相册或拍照的弹窗
    /**
     * Starts as the path returned by PhotoUtils.getAvatarImagePath and is replaced by the cropped
     * file path after each pick. showOpenPhotoDialog deletes whatever file it points at.
     */
    private String mImagePath;//本地头像路径
    private SubUserHttpUtils mSubUserHttpUtils;
    private HintDataDialog mHintDataDialog;
    /**
     * Placeholder values; initData overwrites all three from mUserDataBean.
     */
    private int sex = 0;//默认性别
    private String nickname = "u123456";//昵称
    private String birthday = "1992-06-15";//生日
    /**
     * appUserId and token come from SP in initData. Every server call returns without doing
     * anything while either one is missing.
     */
    private long appUserId;//主人的id
    private String token;//主人的token
    /**
     * The shared record that all edits change before they are posted. It stays null unless
     * initStyle finds the row in the database.
     */
    private User mUserDataBean = null;
    private LoadingIosDialogFragment mDialogFragment;
    private OssUploadFilesUtils mOssUploadFilesUtils;
    private String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * Request code passed to EasyPermissions for the camera request.
     */
    private final int PERMISSION = 0x65;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_data;
    }

    /**
     * Sets the base class status bar color before the base class builds the window.
     */
    public UserDataActivity() {

        mStatusBarColor = R.color.colorMain;
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Both branches run whatever the message's sender thread was, because they are reached
        // only through the handler.
        switch (msg.what) {
            case UPDATE_MSG:
                // A missing file closes any loading dialog instead of starting an upload, so the
                // spinner does not stay on screen.
                if (new File(mImagePath).exists()) {
                    //将头像上传至oss
                    showLoading();
                    upAvatarOss();
                } else {
                    dismissLoading();
                }
                break;
            case HTTP_DATA:
                // Sets the key to the current time, so it changes with each new avatar before
                // showAvatar redraws it.
                GlideShowImgUtil.key = System.currentTimeMillis();
                showAvatar();
                //将更新的数据提交
                updateUser(mUserDataBean, false);
                break;

        }
    }

    @Override
    protected void initListener() {
        mImgAvatar.setOnClickListener(this);
        mLayoutCompatName.setOnClickListener(this);
        mLayoutCompatBirthday.setOnClickListener(this);
        mLayoutCompatSex.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id selects the editor. The ids match the views found in initView.
        switch (view.getId()) {
            case R.id.img_first_login_avatar://点击修改头像
                showOpenPhotoDialog();
                break;
            case R.id.ll_user_info_name://点击修改昵称
                showMoveName(mLayoutCompatName.getText());
                break;
            case R.id.ll_user_info_birthday://点击设置生日
                showBirthPop();
                break;
            case R.id.ll_user_info_sex://点击设置性别
                showSexPop();
                break;

        }
    }

    /**
     * 返回上一页
     */
    @Override
    protected void myFinish() {
        finish();
    }

    /**
     * Reached from the toolbar's right button through onClickRight; it only opens the delete
     * confirmation.
     */
    private void next() {
        showDeleteUser();
    }

    /**
     * Listener for the delete confirmation. Its tvCancelListener performs the deletion and its
     * tvSucceedListener only closes the dialog, so which callback fires for which button decides
     * whether the user is deleted.
     */
    private class DeleteUserListener implements HintDataDialog.DialogListener {

        @Override
        public void tvCancelListener(View v) {
            if (mHintDataDialog != null) {
                mHintDataDialog.dismiss();
            }
            //确定就直接删除
            deleteUser(mSubUserId);


        }

        @Override
        public void tvSucceedListener(View v) {
            if (mHintDataDialog != null) {
                mHintDataDialog.dismiss();
            }

        }
    }

    /**
     * 提示框
     */
    private void showDeleteUser() {
        // The dialog is built once, with DeleteUserListener. Later calls refill the same texts
        // through initData and show it again, so the listener stays the same.
        if (mHintDataDialog == null) {

            mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.deleter_family_member_tips_txt)
                    , mContext.getString(R.string.deleter_family_member_tips),
                    true, getResources().getString(R.string.ok_bt),
                    getResources().getString(R.string.cancel_bt),
                    new DeleteUserListener(), getResources().getColor(R.color.publicWarningRed), getResources().getColor(R.color.white));
            mHintDataDialog.show();
        } else {
            mHintDataDialog.initData(getString(R.string.deleter_family_member_tips_txt), mContext.getString(R.string.deleter_family_member_tips),
                    true, getResources().getString(R.string.ok_bt),
                    getResources().getString(R.string.cancel_bt));
            mHintDataDialog.show();
        }
    }

    /**
     * 请求删除副用户
     */
    private void deleteUser(final long subUserId) {

        // The HTTP helper is created lazily and shared by deleteUser and updateUser.
        if (mSubUserHttpUtils == null) {
            mSubUserHttpUtils = new SubUserHttpUtils();
        }
        // Without a logged-in owner id and token the call is skipped silently, and no loading
        // dialog is shown.
        if (appUserId == 0 || token == null || token.equals("")) {
            return;
        }

        showLoading();

        mSubUserHttpUtils.postDeleteSubUser(appUserId, token, subUserId, new SubUserHttpUtils.OnDeleteSubUserListener() {
            @Override
            public void onSuccess(DeleteSubUserBean baseBean) {
                dismissLoading();
                int code = baseBean.getCode();
                // Only code 200 counts as success. On success the activity finishes, the local row
                // is removed, and REFRESH_DEVICE_DATA is broadcast so other screens can reload.
                if (code == 200) {

                    finish();
                    DBHelper.getInstance().deleteUser(subUserId);
                    //发送刷新数据的广播
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                } else {
                    // Any other code is passed to HttpCodeIm, which handles all server codes in
                    // one place.
                    httpDataProcess(code);
                }


            }

            @Override
            public void onFailed() {
                dismissLoading();
                // A transport failure is reported as code 400, so HttpCodeIm treats it like a
                // rejected request.
                httpDataProcess(400);
            }
        });


    }

    /**
     * 更新 头像，昵称，生日，性别
     *
     * @param userDataBean 数据
     * @param showLoad     是否显示加载动画
     */
    private void updateUser(final User userDataBean, boolean showLoad) {
        // The request sends the bean's full state, not just the changed field. Callers must set
        // the new value on mUserDataBean before calling.
        if (mSubUserHttpUtils == null) {
            mSubUserHttpUtils = new SubUserHttpUtils();
        }

        if (appUserId == 0 || token == null || token.equals("")) {
            return;
        }

        // Only the nickname change passes true. The other callers redraw locally and post in the
        // background.
        if (showLoad) {
            showLoading();
        }

        mSubUserHttpUtils.postUpdateSubUser(appUserId, token, userDataBean.getSubUserId(), userDataBean.getNickname(),
                userDataBean.getPhoto(),
                userDataBean.getSex(), userDataBean.getBirthday(),
                userDataBean.getHeight(),
                userDataBean.getWeight(),
                userDataBean.getHeightUnit(),
                userDataBean.getWeightUnit(),
                new SubUserHttpUtils.OnUpdateSubUserListener() {
                    @Override
                    public void onSuccess(UpdateSubUserBean baseBean) {
                        // Runs even when showLoad was false; dismissLoading only acts on a dialog
                        // that has been created.
                        dismissLoading();
                        int code = baseBean.getCode();
                        if (code == 200) {
                            L.i(TAG, "修改成功:" + showLoad);
                            // On a nickname change the screen is only updated here, after the
                            // server accepts it, unlike the birthday and sex edits, which are
                            // shown at once.
                            if (showLoad) {
                                nickname = userDataBean.getNickname();
                                mLayoutCompatName.setTextHint(nickname);
                                showAvatar();

                            }
                            //保存到数据库
                            DBHelper.getInstance().updateUser(userDataBean);

                        } else {
                            httpDataProcess(code);
                        }

                    }

                    @Override
                    public void onFailed() {
                        dismissLoading();
                        httpDataProcess(400);
                    }
                });
    }

    private void httpDataProcess(int state) {
        HttpCodeIm.getInstance().onCode(state);
    }


    /**
     * One LoadingIosDialogFragment is created on first use and reused for later calls.
     */
    private void showLoading() {
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    private void dismissLoading() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }

    }

    /**
     * 设置生日，
     */
    private void showBirthPop() {
        // The popup opens on the current birthday string; BirthListener receives the chosen value.
        SetBirthPopupWindow setBirthPopupWindow = new SetBirthPopupWindow(mContext,
                birthday, new BirthListener(), getString(R.string.birthday));
        // Dims the window while the popup is open. The dismiss listener restores full opacity
        // whichever way the popup closes.
        isShowPop(true);
        setBirthPopupWindow.setOnDismissListener(() -> isShowPop(false));
        setBirthPopupWindow.showAtLocation(mLayoutCompatBirthday, Gravity.CENTER, 0, 0);
    }

    private class BirthListener implements SetBirthPopupWindow.OnBirthChangeListener {

        @Override
        public void onBirthChanged(String birth) {
            // The field, the displayed row and the bean are all updated before the post, so the
            // screen changes even if the server later rejects it.
            birthday = birth;
            showBirthday(birthday);
            //修改本地数据
            mUserDataBean.setBirthday(birth);

            //提交数据到服务器
            updateUser(mUserDataBean, false);

            //提交了生日，可能导致了头像变更
            showAvatar();
        }
    }

    /**
     * 选择性别
     */
    private void showSexPop() {
        // The tag is the int stored by showSex. showSex must have run before this, because a null
        // tag cannot be cast to int.
        int sex = (int) mLayoutCompatSex.getTag();
        this.sex = sex;
        // A stored value of 2 is passed to the popup as 0, while the field keeps 2 until a new
        // choice arrives. For example, tag 2 gives this.sex == 2 and the popup opens with 0.
        if (sex == 2) {
            sex = 0;
        }
        SetSexPopupWindow setSexPopupWindow = new SetSexPopupWindow(mContext, sex, new SexListener(), getString(R.string.gender));
        isShowPop(true);
        setSexPopupWindow.setOnDismissListener(() -> isShowPop(false));
        setSexPopupWindow.showAtLocation(mLayoutCompatSex, Gravity.CENTER, 0, 0);
    }

    private class SexListener implements SetSexPopupWindow.OnSexChangedListener {
        @Override
        public void onSexListener(int s) {
            // Field, displayed row and tag (set by showSex), bean, server post and avatar are
            // updated in that order. showSex stores the new tag that the next showSexPop reads.
            sex = s;

            //改变性别的显示
            showSex(sex);
            mUserDataBean.setSex(sex);

            //提交数据到服务器
            updateUser(mUserDataBean, false);

            //修改了性别，可能导致了头像变更
            showAvatar();
        }
    }

    /**
     * 显示让修改昵称
     */
    private void showMoveName(String name) {
        // One dialog is built on first use; later calls reuse it through initData with the name
        // currently shown.
        if (moveDataDialog == null) {
            moveDataDialog = new MoveDataDialog(mContext, new MoveNameListener()
                    , getString(R.string.nickname), "", name, 1);
            moveDataDialog.show();
        } else {
            moveDataDialog.initData(getString(R.string.nickname), "", name, 1);
            moveDataDialog.show();
        }

    }

    private class MoveNameListener implements MoveDataDialog.DialogListener {
        @Override
        public void tvCancelListener(View v) {
            if (moveDataDialog != null) {
                moveDataDialog.dismiss();
            }
        }

        @Override
        public void tvSucceedListener(View v, String name) {
            if (moveDataDialog != null) {
                moveDataDialog.dismiss();
            }

            // The bean takes the new name even when it matches the current one. Only the server
            // post is skipped in that case.
            nickname = name;
            //修改本地数据
            mUserDataBean.setNickname(nickname);

            //提交数据到服务器

            if (!mLayoutCompatName.getText().equals(nickname)) {
                //有更新就显示菊花
                updateUser(mUserDataBean, true);
            }


        }

        @Override
        public void etModifyName(EditText et) {

        }
    }

    /**
     * 显示拍照或者相册获取头像
     */
    private void showOpenPhotoDialog() {
        // The dialog is created once and reused. The file at mImagePath is deleted after the
        // dialog is shown, so no file from an earlier pick is left at that path.
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(mContext, new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
        File file = new File(mImagePath);
        if (file.exists()) {
            file.delete();
        }
    }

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
            // The camera is opened only after the permission check, either directly or from
            // onPermissionsGranted.
            initPermissions();
            mOpenPhotoDialog.dismiss();

        }
    }

    /**
     * 打开系统图库
     */
    private void openPhoto() {


        // Picks one image from the gallery, compresses it at quality 60 and crops it to a 1:1
        // circle. The cropped file is what gets uploaded.
        PictureSelector.create(UserDataActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .selectionMode(PictureConfig.SINGLE)//单选
                .isCompress(true)// 是否压缩
                .compressQuality(60)
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1
                .circleDimmedLayer(true)// 是否圆形裁剪
                .rotateEnabled(false)// 是否可旋转图片
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setLanguage(2)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // With single selection the list normally holds one item. getCutPath is
                        // used because cropping is enabled, and each item replaces mImagePath and
                        // starts an upload.
                        for (LocalMedia media : result) {
                            mImagePath = media.getCutPath();
                            upAvatarOss();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        // The same settings as openPhoto, but the image comes from the camera. The result is
        // handled the same way: the crop path goes to mImagePath and then to the upload.
        PictureSelector.create(UserDataActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .selectionMode(PictureConfig.SINGLE)//单选
                .isCompress(true)// 是否压缩
                .compressQuality(60)
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1
                .circleDimmedLayer(true)// 是否圆形裁剪
                .rotateEnabled(false)// 是否可旋转图片
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setLanguage(2)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            mImagePath = media.getCutPath();
                            //上传
                            upAvatarOss();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * 上传头像到OSS
     */
    private void upAvatarOss() {
        // The OSS helper is created lazily and kept for later uploads.
        if (mOssUploadFilesUtils == null) {
            mOssUploadFilesUtils = new OssUploadFilesUtils();
        }
        if (mPhoto != null && !mPhoto.equals("")) {

            if (mPhoto.startsWith(mOssUploadFilesUtils.startStr)) {

            }
        }
        // A new remote path is generated for every upload and stored before the upload starts,
        // because the success callback copies mPhoto into the bean.
        mPhoto = mOssUploadFilesUtils.newImagePath();
        L.i(TAG, "上传的链接:" + mPhoto + "||本地:" + mImagePath);
        // The OSS callbacks may not run on the main thread, so success hands its work to mHandler,
        // and uiHandlerMessage performs the view and network steps.
        mOssUploadFilesUtils.upAvatarOss(mContext, mPhoto, mImagePath, new OssUploadFilesUtils.OnOssListener() {
            @Override
            public void onSuccess(PutObjectRequest request) {
                L.i(TAG, "上传成功");
                //上传OSS成功
                mUserDataBean.setPhoto(mPhoto);
                //通知将新头像提交到服务器
                mHandler.sendEmptyMessage(HTTP_DATA);

            }

            @Override
            public void onFailed(PutObjectRequest request) {
                L.i(TAG, "上传失败");
                // On failure only a toast is shown. The bean keeps its previous photo, and no
                // server update is sent.
                MyToast.makeText(mContext, R.string.upload_failed_tips, Toast.LENGTH_SHORT);
            }

            @Override
            public void onUploading(long currentSize, long totalSize) {

            }
        });
    }


    /**
     * 显示性别
     *
     * @param sex 性别
     */
    private void showSex(int sex) {
        //未填写时的提示文字
        String string = mContext.getString(R.string.personal_information_not_fill_tips);

        // UserDataUtils maps the int to the male or female label, or to the "not filled" hint
        // text.
        String sex2 = UserDataUtils.showSex(sex, mContext.getString(R.string.male), mContext.getString(R.string.female)
                , string);
        mLayoutCompatSex.setTextHint(sex2);
        // The tag is the source that showSexPop reads back, so it must stay an Integer.
        mLayoutCompatSex.setTag(sex);


    }

    /**
     * 显示生日
     *
     * @param birthday 生日
     */
    private void showBirthday(String birthday) {
        // An empty or unusable birthday is shown as the "not filled" hint text chosen by
        // UserDataUtils.
        String birthday2 = UserDataUtils.showBirthday(birthday, mContext.getString(R.string.personal_information_not_fill_tips));
        mLayoutCompatBirthday.setTextHint(birthday2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete icon is added only when userFlag is not 1. Returning true makes the menu
        // show; otherwise the base class decides.
        if (userFlag != 1) {
            getMenuInflater().inflate(R.menu.public_toolbar_menu, menu);
            MenuItem menuItem = menu.findItem(R.id.img_public_right);
            if (menuItem != null) {
                menuItem.setIcon(R.drawable.delete_family_bt);
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onClickRight() {
        // The base class handling runs first, then the delete confirmation opens.
        super.onClickRight();
        next();

    }

    /**
     * 初始化UI
     *
     * @param userFlag 用户标识
     */
    private void initStyle(int userFlag) {
        // The user row is looked up only for a non-zero id. When no row is found, mUserDataBean
        // and mPhoto keep their previous values.
        if (mSubUserId != 0) {
            User user = DBHelper.getInstance().findUserId(mSubUserId);
            if (user != null) {
                //获取临时的对象数据
                mUserDataBean = user;
                mPhoto = user.getPhoto();
            }
        }

        if (mTvTopTitle != null) {
            mTvTopTitle.setVisibility(View.GONE);
        }

        // userFlag 1 shows the owner's appUserId. Other values show the relationship label, with
        // an empty string when the relation is null.
        if (userFlag == 1) {
            mTvUserId.setText(mContext.getString(R.string.user_id) + ":" + appUserId);

        } else {

            mTvUserId.setText(getResources().getString(R.string.relationship_txt) +
                    (mUserDataBean.getRelation() == null ? "" : mUserDataBean.getRelation()));
        }
        //一开始为白色字体
        mTvUserId.setTextColor(getResources().getColor(R.color.public_white));//白色字体
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mSubUserId = intent.getLongExtra("subUserId", -1);
            userFlag = intent.getIntExtra("userFlag", 0);
        }
        initStyle(userFlag);
    }

    @Override
    protected void initData() {
        // Order matters: appUserId and token must be read before any server call, and initStyle
        // must run first because it loads mUserDataBean, which the lines below read.
        Intent intent = getIntent();
        if (intent != null) {
            mSubUserId = intent.getLongExtra("subUserId", -1);
            userFlag = intent.getIntExtra("userFlag", 0);
        }
        appUserId = SP.getInstance().getAppUserId();
        token = SP.getInstance().getToken();
        initStyle(userFlag);

        sex = mUserDataBean.getSex();
        nickname = mUserDataBean.getNickname();
        birthday = mUserDataBean.getBirthday();

        // A null photo becomes "", so the length and prefix checks in upAvatarOss can work on
        // mPhoto.
        if (mUserDataBean.getPhoto() == null) {
            mPhoto = "";
        } else {
            mPhoto = mUserDataBean.getPhoto();
        }

        mLayoutCompatName.setTextHint(nickname);
        showBirthday(birthday);
        showSex(sex);

        // mImagePath must be set here, before any path that builds a File from it, such as
        // showOpenPhotoDialog or the UPDATE_MSG case.
        mImagePath = PhotoUtils.getAvatarImagePath(getApplicationContext());
        showAvatar();


    }

    /**
     * 设置头像，根据性别和地址进行显示
     */
    private void showAvatar() {
        // AvatarUtils draws the avatar at size 60 from the photo, sex and age. When it returns a
        // non-null original link, that link is written back into the bean's photo.
        String org = null;
        try {
            org = AvatarUtils.showAvatar(mContext, mImgAvatar, 60, mUserDataBean.getPhoto()
                    , mUserDataBean.getSex(), TimeUtils.getAge(mUserDataBean.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (org != null) {
            //原始头像链接
            mUserDataBean.setPhoto(org);
        }
    }

    @Override
    protected void initView() {

        mImgAvatar = findViewById(R.id.img_first_login_avatar);
        mTvUserId = findViewById(R.id.tv_first_login_userId);
        mLayoutCompatName = findViewById(R.id.ll_user_info_name);
        mLayoutCompatBirthday = findViewById(R.id.ll_user_info_birthday);
        mLayoutCompatSex = findViewById(R.id.ll_user_info_sex);

    }


    /**
     * 是否需要变暗
     *
     * @param b 是否变暗
     */
    private void isShowPop(boolean b) {

        // An alpha of 0.6 dims the whole window behind a popup, and 1 restores it. Both popups
        // call this with true on open and with false from their dismiss listener.
        if (b) {
            //变灰
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.6f;
            getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
        }
    }


    /**
     * 请求权限
     */
    protected void initPermissions() {
        // Without the camera permission, EasyPermissions shows the rationale and requests it, and
        // the answer arrives in onPermissionsGranted or onPermissionsDenied. With the permission
        // already held, the camera opens at once.
        if (!EasyPermissions.hasPermissions(this, CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.open_camera_permission),
                    PERMISSION, CAMERA);
        } else {
            openCamera();
            // 有权限
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera opens as soon as the permission is granted. The photo dialog is closed as
        // well in case it is still showing.
        openCamera();
        // 有权限
        if (mOpenPhotoDialog != null) {
            mOpenPhotoDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // If Android will still show the prompt, a toast says why permission is needed. Otherwise the user
        // is pointed to the app settings, because a new request would not be shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA[0])) {
            Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            // A separate dialog instance, so mHintDataDialog stays the delete dialog built with
            // DeleteUserListener.
            HintDataDialog settingsDialog = new HintDataDialog(UserDataActivity.this,
                    getString(R.string.warm_reminder_title), getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View v) {
                    //设置
                    AppStart.startUseSetActivity(UserDataActivity.this);
                }

                @Override
                public void tvCancelListener(View v) {

                }
            });
            settingsDialog.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
