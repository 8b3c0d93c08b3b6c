/*
 * Shows and edits one sub-user's profile: nickname, birthday, sex and avatar. In create mode it
 * starts from a blank User and submits it once; otherwise it loads the stored user by the current
 * sub-user id. Every edit goes through updateUser. In create mode that only redraws the screen;
 * otherwise it posts the whole user to the server and, on reply, writes it to the local database
 * and redraws. The avatar flow chains camera or gallery, a crop into the cached avatar file, an
 * upload under a time-based key, and a handler message that passes the new photo key through
 * updateUser. initData must run before any click, since it fills mUser, the credentials and the
 * camera output Uri.
 */
package zalvotia.net.modulebloodglucose.Fragment;

import zalvotia.net.modulebloodglucose.R;
import com.normevik.modulebase.utils.FileProvider7;
import zalvotia.net.modulebloodglucose.Utils.SPGlucose;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.DeleteSubUserBean;
import com.normevik.httplib.app.bean.HttpUser;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.httplib.app.user.SubUserHttpUtils;
import com.normevik.httplib.oss.OssUploadHttpUtils;
import com.normevik.modulebase.bodyfatView.SetBirthPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetSexPopupWindow_Body;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.MyTextHintImage;
import com.normevik.modulebase.widget.RoundBgTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Function : 用户信息 Fragment
 */
public class UserFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    //昵称
    private MyTextHintImage tv_nickName;
    //生日
    private MyTextHintImage tv_birthday;
    //性别
    private MyTextHintImage tv_sex;
    //新建
    private TextView tv_user_ok;
    /**
     * Avatar view; showUserData draws the user's photo, or a default picked from sex and age, into
     * it.
     */
    private RoundBgTextView fragment_icon_iv;
    //是否是新建
    private boolean isCreate;
    //用户对象
    private User mUser;
    //appid
    private long appid;
    //是token
    private String token;
    /**
     * Created anew on each sex selection, so it always opens on the current value.
     */
    private SetSexPopupWindow_Body setSexPopupWindow;
    /**
     * Built once and then reused, with its date reset through initData on each later opening.
     */
    private SetBirthPopupWindow_Body setBirthPopupWindow;
    private SubUserHttpUtils mSubUserHttpUtils;
    private OssUploadHttpUtils ossUploadHttpUtils;
    /**
     * Absolute external cache directory with a trailing separator, set by creatFile.
     */
    private String workingPath;
    /**
     * Full path of the cached avatar.jpg, used both as the camera's and crop's target file and as
     * the file uploaded.
     */
    private String mImagePath;
    /**
     * Content Uri for mImagePath handed to the camera, built in initData after creatFile has set
     * the path.
     */
    private Uri photoOutputUri;
    /**
     * Remote key of the latest upload; it becomes the user's photo only when the upload succeeds.
     */
    private String mPhoto = "";
    /**
     * Handler message code sent by the upload callback and handled in uiHandlerMessage to push the
     * new photo through updateUser.
     */
    private int REFREIMAGE = 1;

    /**
     * Request codes for onActivityResult: camera and gallery results both lead to a crop, and the
     * crop result leads to the upload.
     */
    private final int CAMERA_RETURN = 2;
    private final int PHOTO_RETURN = 3;
    private final int CROP_RETURN = 4;
    //需要申请的权限
    private String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    //请求系统权限到回调
    private final int PERMISSION = 101;
    /**
     * Shown when camera permission is denied and no rationale can be shown, offering to open
     * settings.
     */
    private HintDataDialog mHintDataDialog;

    /**
     * Only the layout is set here; the mode comes later through setCreate, which must be called
     * before initData.
     */
    public UserFragment() {
        LayoutId = R.layout.blood_glucosr_fragment_user;
    }

    @Override
    protected void findView(View view) {
        tv_user_ok = view.findViewById(R.id.tv_user_ok);
        tv_nickName = view.findViewById(R.id.tv_nickName);
        tv_birthday = view.findViewById(R.id.tv_birthday);
        tv_sex = view.findViewById(R.id.tv_sex);
        fragment_icon_iv = view.findViewById(R.id.fragment_icon_iv);
    }

    /**
     * Records the mode; the passed user is replaced in initData in both modes, by a blank User or
     * by a database lookup.
     */
    public void setCreate(User mUser, boolean create) {
        isCreate = create;
        this.mUser = mUser;
    }

    @Override
    protected void initData() {
        // Every text field starts as an empty string rather than null, so the isEmpty checks in
        // showUserData work; sex 0 is shown as female.
        if (isCreate) {
            mUser = new User();
            mUser = new User();
            mUser.setNickname("");
            mUser.setBirthday("");
            mUser.setSex(0);
            mUser.setHeight("");
            mUser.setHeightUnit("");
            mUser.setWeight("");
            mUser.setPhoto("");
            mUser.setWeightUnit("");
            mUser.setWieghtGoal("");
            mUser.setWeightGoalUnit("");
            mUser.setRelation("");
        } else {
            // Edit mode reads the user whose sub-user id is saved as current in SPGlucose.
            mUser = DBHelper.getInstance().findUserId(SPGlucose.getInstance().getSubUserId());
        }
        showUserData();
        setOnclicklistener();
        appid = SP.getInstance().getAppUserId();
        token = SP.getInstance().getToken();
        // The confirm button only appears in create mode and starts disabled until showUserData
        // sees both a nickname and a birthday.
        if (isCreate) {
            tv_user_ok.setVisibility(View.VISIBLE);
            tv_user_ok.setEnabled(false);
        }
        // Must run before the Uri is built, since the Uri wraps the path that creatFile sets.
        creatFile();
        photoOutputUri = FileProvider7.getUriForFile(getActivity(), new File(mImagePath));
    }


    private void setOnclicklistener() {
        fragment_icon_iv.setOnClickListener(this);
        tv_nickName.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_user_ok.setOnClickListener(this);
    }

    @Override
    public void chageTheme(int themeColor) {
    }

    /**
     * Fills every field from mUser and also writes back into it: a missing relation gets the
     * localized "other" text and the photo takes the string returned by AvatarUtils. It runs after
     * every edit, so it also re-checks the confirm button; for example, nickname "Ann" with an
     * empty birthday leaves the button disabled.
     */
    private void showUserData() {
        if (mUser == null) return;
        tv_nickName.setTextHint(mUser.getNickname());
        if (mUser.getNickname().isEmpty()) {
            tv_nickName.setTextHint(getResources().getString(R.string.personal_information_not_fill_tips));
        } else {
            tv_nickName.setTextHint(mUser.getNickname());
        }
        if (mUser.getBirthday().isEmpty()) {
            tv_birthday.setTextHint(getResources().getString(R.string.personal_information_not_fill_tips));
        } else {
            tv_birthday.setTextHint(mUser.getBirthday());
        }
        // Only sex 1 shows as male; any other value shows as female.
        tv_sex.setTextHint(mUser.getSex() == 1 ? getResources().getString(R.string.male) : getResources().getString(R.string.female));
        // Filling the relation here means addUser does not send a null relation once the screen
        // has been drawn.
        if (mUser.getRelation() == null) {
            mUser.setRelation("" + getContext().getResources().getString(R.string.relationship_other));
        }
        String data = "";
        // AvatarUtils draws at size 170 and uses sex and age for the default image. If it throws,
        // data stays the empty string, which is not null, so the photo is then set to "".
        try {
            data = AvatarUtils.showAvatarNoFlash(getContext(), fragment_icon_iv, 170, mUser.getPhoto(), mUser.getSex(), TimeUtils.getAge(mUser.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            mUser.setPhoto(data);
        }

        // Enables and restyles the button once both fields are filled; nothing here disables it
        // again.
        if (!mUser.getBirthday().isEmpty() && !mUser.getNickname().isEmpty()) {
            if (tv_user_ok != null) {
                tv_user_ok.setEnabled(true);
                tv_user_ok.setBackgroundResource(R.drawable.bg_btn_rectangle_blue);
            }
        }
    }

    /**
     * Dispatch by clicked view id for the views registered in setOnclicklistener.
     */
    @Override
    protected void OnclickEvent(int viewId) {
        if (viewId == R.id.tv_nickName) {
            showMoveName();
        } else if (viewId == R.id.tv_user_ok) {
            addUser(mUser);
        } else if (viewId == R.id.tv_sex) {
            showSexSelect();
        } else if (viewId == R.id.tv_birthday) {
            initSelectDate();
        } else if (viewId == R.id.fragment_icon_iv) {
            showOpenPhotoDialog();
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Sent only after a successful avatar upload, which has already stored the new key in
        // mUser.
        if (msg.what == REFREIMAGE) {
            updateUser();
        }
    }

    /**
     * 修改昵称
     */
    private void showMoveName() {
        // Dialog prefilled with the current nickname. Empty input is rejected with a toast and
        // leaves the user unchanged; anything else is stored and sent through updateUser.
        MoveDataDialogFragment.newInstance().
                setTitle(getString(R.string.nickname), "").
                setOk("", 0).setContent(mUser.getNickname(), "", 1).setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
            @Override
            public void tvSucceedListener(View view, String content) {
                if (!content.isEmpty()) {
                    mUser.setNickname(content);
                    updateUser();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.nickname_not_input_tips), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void tvCancelListener(View view) {

            }
        }).show(getFragmentManager());
    }

    /**
     * 性别选择
     */
    private void showSexSelect() {
        // The chosen sex is stored in mUser and then applied through updateUser like every other
        // edit.
        setSexPopupWindow = new SetSexPopupWindow_Body(getActivity(), mUser.getSex(),
                new SetSexPopupWindow_Body.OnSexChangedListener() {
                    @Override
                    public void onSexListener(int sex) {
                        mUser.setSex(sex);
                        updateUser();
                    }
                }, getActivity().getResources().getString(R.string.gender), 0);
        showPopup(tv_sex, setSexPopupWindow, Gravity.CENTER);
    }

    /**
     * 生日选择
     */
    private void initSelectDate() {
        if (setBirthPopupWindow == null) {
            // With no birthday yet, the picker opens on this fixed default date.
            String birth = mUser.getBirthday().isEmpty() ? "1992-06-15" : mUser.getBirthday();
            setBirthPopupWindow = new SetBirthPopupWindow_Body(getActivity(), birth,
                    getActivity().getResources().getString(R.string.birthday), 0, new SetBirthPopupWindow_Body.OnBirthChangeListener() {
                @Override
                public void onBirthChanged(String birth) {
                    mUser.setBirthday(birth);
                    updateUser();
                }
            });

        } else {
            String birth = mUser.getBirthday().isEmpty() ? "1992-06-15" : mUser.getBirthday();
            setBirthPopupWindow.initData(birth);
        }
        // Anchored to the sex view, as the sex popup is.
        showPopup(tv_sex, setBirthPopupWindow, Gravity.CENTER);
    }

    /**
     * 修改
     */
    private void updateUser() {
        // Create mode makes no network call; the edit only lives in mUser until addUser.
        // dismissLoading here closes the loading shown by the avatar upload.
        if (isCreate) {
            dismissLoading();
            showUserData();
        } else {
            showLoading();
            // Created lazily and shared with addUser and DelUser.
            if (mSubUserHttpUtils == null) {
                mSubUserHttpUtils = new SubUserHttpUtils();
            }
            // Sends every profile field, not only the one just changed.
            mSubUserHttpUtils.postUpdateSubUser(appid,
                    token,
                    mUser.getSubUserId(),
                    mUser.getNickname(),
                    mUser.getPhoto(),
                    mUser.getSex(),
                    mUser.getBirthday(),
                    mUser.getHeight(),
                    mUser.getWeight(),
                    mUser.getHeightUnit(),
                    mUser.getWeightUnit(),
                    new SubUserHttpUtils.OnUpdateSubUserListener() {
                        @Override
                        public void onSuccess(UpdateSubUserBean updateSubUserBean) {
                            // Only code 200 counts as success: the user is saved locally, redrawn
                            // and the family list is told to refresh. Any other code goes to
                            // HttpCodeIm and the database is left as it was.
                            if (updateSubUserBean.getCode() == 200) {
                                DBHelper.getInstance().updateUser(mUser);
                                showUserData();
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BroadcastConfig.REFRESH_FAMILY_LIST));//刷新主页面列表
                            } else {
                                HttpCodeIm.getInstance().onCode(updateSubUserBean.getCode());
                            }
                            dismissLoading();
                        }

                        @Override
                        public void onFailed() {
                            // On a network failure the edit is still written to the local database
                            // and shown.
                            DBHelper.getInstance().updateUser(mUser);
                            showUserData();
                            dismissLoading();
                        }
                    });
        }
    }

    /**
     * 添加子用户
     */
    private void addUser(User user) {
        // Called from the confirm button in create mode; it sends the new user with relation and
        // weight goal, which updateUser does not send.
        if (user == null) return;
        showLoading();
        if (mSubUserHttpUtils == null) {
            mSubUserHttpUtils = new SubUserHttpUtils();
        }
        mSubUserHttpUtils.postAddSubUser(appid,
                token,
                user.getNickname(),
                user.getPhoto(),
                user.getSex(),
                user.getBirthday(),
                user.getHeight(),
                user.getWeight(),
                user.getHeightUnit(),
                user.getWeightUnit(),
                user.getRelation(),
                user.getWieghtGoal(),
                user.getWeightGoalUnit(),
                new SubUserHttpUtils.OnAddSubUserListener() {
                    @Override
                    public void onSuccess(SubUserDataBean subUserDataBean) {
                        // A non-200 code is reported and the screen stays open for another try.
                        if (subUserDataBean.getCode() != 200) {
                            HttpCodeIm.getInstance().onCode(subUserDataBean.getCode());
                            dismissLoading();
                            return;
                        }
                        // The server's copy is copied into mUser and stored, its id becomes the
                        // current sub-user, and the host activity is closed.
                        DBHelper.getInstance().addUser(httpUsertoUser(subUserDataBean.getData()));
                        Long subUserId = subUserDataBean.getData().getSubUserId();
                        SPGlucose.getInstance().saveCurrentSubUserId(subUserId);
                        dismissLoading();
                        getActivity().finish();
                    }

                    @Override
                    public void onFailed() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Copies the server fields into mUser itself rather than a new User, so the screen's user
     * becomes the stored one. A null httpUser leaves mUser unchanged and still returns it.
     */
    private User httpUsertoUser(HttpUser httpUser) {
        if (httpUser != null) {
            mUser.setSubUserId(httpUser.getSubUserId());
            mUser.setAppUserId(httpUser.getAppUserId());
            mUser.setNickname(httpUser.getNickname());
            mUser.setPhoto(httpUser.getPhoto());
            mUser.setSex(httpUser.getSex());
            mUser.setBirthday(httpUser.getBirthday());
            mUser.setHeight(httpUser.getHeight());
            mUser.setWeight(httpUser.getWeight());
            mUser.setHeightUnit(httpUser.getHeightUnit());
            mUser.setWeightUnit(httpUser.getWeightUnit());
            mUser.setCreateTime(httpUser.getCreateTime());
            mUser.setRelation(httpUser.getRelation());
            mUser.setUserFlag(httpUser.getUserFlag());
            mUser.setWeightGoalUnit(httpUser.getWeightGoalUnit());
            mUser.setWieghtGoal(httpUser.getWeightGoal());
        }
        return mUser;
    }

    /**
     * 删除用户
     */
    public void DelUser() {
        // Public entry for deleting the shown sub-user. On reply the user is removed locally, the
        // main user becomes current and is drawn, and the host activity is notified with code 7
        // through toRefreshActivity.
        showLoading();
        if (mSubUserHttpUtils == null) {
            mSubUserHttpUtils = new SubUserHttpUtils();
        }
        mSubUserHttpUtils.postDeleteSubUser(appid, token, mUser.getSubUserId(), new SubUserHttpUtils.OnDeleteSubUserListener() {
            @Override
            public void onSuccess(DeleteSubUserBean deleteSubUserBean) {
                DBHelper.getInstance().deleteUser(mUser);
                mUser = DBHelper.getInstance().findUserMain();
                SPGlucose.getInstance().saveCurrentSubUserId(mUser.getSubUserId());
                showUserData();
                if (toRefreshActivity != null) {
                    toRefreshActivity.refreshfromFragment(7, UserFragment.this, null);
                }
                dismissLoading();
            }

            @Override
            public void onFailed() {
                dismissLoading();
            }
        });
    }

    private void creatFile() {
        // External cache directory; no storage permission is requested for it here.
        final File dir = getActivity().getExternalCacheDir(); //获取缓存路径
        if (dir != null) {
            workingPath = dir.getAbsolutePath() + File.separator; //如果sd卡可用，就用sd卡的缓存路径
        }
        mImagePath = workingPath + "avatar.jpg";
    }


/////////////////////////////////////////////照相/////////////////////////////////////////////////////////////////////////////////////////

    OpenPhotoDialog mOpenPhotoDialog;

    /**
     * The dialog is reused across openings. The old avatar file is deleted each time, so the next
     * capture or crop starts without it.
     */
    private void showOpenPhotoDialog() {
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(getActivity(), new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
        File file = new File(mImagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Routes the dialog's choices: gallery opens directly, and camera goes through the permission
     * check first.
     */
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
            initPermissions();
            mOpenPhotoDialog.dismiss();
        }
    }

    /**
     * 判断权限申请
     */
    protected void initPermissions() {
        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            //没有权限，开始动态申请
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        } else {
            //有了权限，，，，当然开始搞事情
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }


    //权限申请成功
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Same path as the already-granted branch of initPermissions.
        openCamera();
        if (mOpenPhotoDialog != null) {
            mOpenPhotoDialog.dismiss();
        }

    }

    //权限申请失败
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // If the rationale can still be shown, a toast says why. Otherwise the user has refused for good,
        // and the dialog offers to open settings instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0])) {
            Toast.makeText(getContext(), getContext().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            mHintDataDialog = new HintDataDialog(getContext(), getContext().getString(R.string.warm_reminder_title), getContext().getString(R.string.open_camera_permission),
                    new HintDataDialog.DialogListener() {
                        @Override
                        public void tvSucceedListener(View view) {
                            AppStart.startUseSetActivity(getContext());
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
        // Forwarding the result is what makes EasyPermissions call the granted or denied callback
        // above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, UserFragment.this);
    }

    private void openCamera() { //激活相机操作
        // With EXTRA_OUTPUT set, the camera writes the full image to photoOutputUri, and the read
        // grant lets the camera app use that Uri.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);//将用于输出的文件Uri传递给相机
        startActivityForResult(cameraIntent, CAMERA_RETURN);
    }


    private void openPhoto() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_RETURN);
    }

    // 裁剪出合适的图片尺寸
    private void startPhotoZoom(Uri uri, int size) {
        // PhotoUtils builds the crop intent with mImagePath as its output and a size-by-size
        // result; the crop returns under CROP_RETURN.
        Intent intent = PhotoUtils.startPhotoZoom(uri, mImagePath, size);
        startActivityForResult(intent, CROP_RETURN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step ends the chain, so no crop or upload follows.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case CAMERA_RETURN:  //相机拍照返回
                // The camera returns its image in photoOutputUri rather than in data, so the
                // stored Uri is cropped.
                startPhotoZoom(photoOutputUri, 200); //200*200
                break;
            case PHOTO_RETURN:  //相册返回
                // Gallery results carry the picked image's Uri in data; a null data skips the
                // crop.
                if (data != null)
                    startPhotoZoom(data.getData(), 200);
                break;
            case CROP_RETURN:  //裁剪后返回
                updataAiLiyun();
                break;
        }
    }

    /**
     * Uploads the cropped file at mImagePath under a new key. Loading stays visible after success
     * until updateUser closes it, either at once in create mode or after the server reply. Failure
     * closes it and shows a toast.
     */
    private void updataAiLiyun() {
        showLoading();
        ossUploadHttpUtils = new OssUploadHttpUtils();
        mPhoto = newImagePath();
        ossUploadHttpUtils.upAvatarOss(getActivity(), mPhoto, mImagePath,
                new OssUploadHttpUtils.OnOssListener() {

                    @Override
                    public void onUploading(Long currentSize, Long totalSize) {

                    }

                    @Override
                    public void onSuccess(PutObjectRequest request) {
                        mUser.setPhoto(mPhoto);
                        mHandler.sendEmptyMessage(REFREIMAGE);
                    }

                    @Override
                    public void onFailed(PutObjectRequest request) {
                        dismissLoading();
                        Toast.makeText(getContext(), R.string.upload_failed_tips, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the remote key as Elink/, then the year and month in the device time zone, then the
     * current milliseconds and .jpg, so each upload gets a new name grouped by month. Locale.US
     * keeps the digits ASCII.
     */
    private String newImagePath() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.US);
        String localTimeZoneString = sdf.format(date);
        String token = "Elink/" + localTimeZoneString + "/" + currentTimeMillis + ".jpg";
        return token;
    }
///////////////////////////////////////照相///////////////////////////////////////////////////////////////////////////////////////////////

}
