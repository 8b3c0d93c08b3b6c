/*
 * Collects a user's problem report, made of a type, up to 500 characters of text, a contact and up
 * to four compressed images, then uploads attachments and posts the feedback. Views are bound in
 * initView, and lists, problem types, stored user credentials and intent extras are set up in
 * initData. After that, initListener wires the submit button and text watcher. Picking an image
 * writes a compressed copy into one of four fixed cache files, and keeps its local path and a
 * generated remote path at the same index of two parallel lists. On submit, upAvatarOss hands
 * those pairs plus the log file to OssUploadFilesUtils, and postFeedback sends the joined remote
 * URLs with device and app details.
 */
package cn.net.zalvotia.modulecustomize;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.net.zalvotia.modulecustomize.adapter.CustomizeProblemImageAdapter;
import cn.net.zalvotia.modulecustomize.adapter.CustomizeProblemTypeAdapter;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.normevik.httplib.app.bean.FeedbackDataBean;
import com.normevik.httplib.app.user.FeedbackHttpUtils;
import com.normevik.httplib.oss.OssUploadFilesUtils;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AppUtils;
import com.normevik.modulebase.utils.GlideEngine;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.widget.MyItemDecoration;
import com.normevik.modulebase.widget.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CustomizeProblemAndSuggestActivity extends CustomizeAppBaseActivity implements View.OnClickListener, CustomizeProblemImageAdapter.OnItemClickListener, EasyPermissions.PermissionCallbacks {

    private EditText et_problem_phone;
    /**
     * Counter label beside the text box, set by showBtn to the trimmed length over 500.
     */
    private TextView et_suggest_data_size;

    private EditText mEtSuggestData;
    private TextView mTvSuggestOk;
    private TextView mTvUpDataSize;
    private RecyclerView mRecyclerView;
    /**
     * Remote object paths from newImagePath, index-aligned with mListPhoto; both lists only grow
     * or shrink together.
     */
    private List<String> mList;
    /**
     * Local compressed image paths shown by mAdapter, the same list instance the adapter was built
     * with, so edits here plus notifyDataSetChanged refresh the grid.
     */
    private List<String> mListPhoto;
    /**
     * The four fixed cache file paths that act as compression targets; stays empty if the external
     * cache dir was unavailable.
     */
    private List<String> mListPhotoNull;
    /**
     * Rebuilt on each submit: needToNetList holds remote paths and needToNetLocalList the matching
     * local paths, each ending with the log file entry.
     */
    private List<String> needToNetList, needToNetLocalList;
    private List<CustomizeProblemTypeAdapter.ProblemTypeBean> mProblemTypeBeanList;
    private CustomizeProblemImageAdapter mAdapter;
    private RecyclerView rv_problem_type_data;
    /**
     * Currently selected problem type, whose getType value is sent with the feedback; defaults to
     * the first entry.
     */
    private CustomizeProblemTypeAdapter.ProblemTypeBean mProblemTypeBean;

    private HintDataDialog mHintDataDialog;
    private OssUploadFilesUtils mOssUploadFilesUtils;
    private CustomizeProblemTypeAdapter mCustomizeProblemTypeAdapter;
    /**
     * Grid position last clicked; when opening the gallery it equals mList.size() and is the
     * fallback index into mListPhotoNull.
     */
    private int mPosition;
    /**
     * Request code passed to EasyPermissions and matched again in onPermissionsDenied.
     */
    private static final int PERMISSION = 101;
    private String[] WRITE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private long appUserId;
    private String token;
    /**
     * Maximum trimmed length of the suggestion text, enforced by mTextWatcher.
     */
    private int mProblemSize = 500;
    /**
     * Local log file path uploaded as the last attachment; only set when the external cache dir
     * exists.
     */
    private String logPath;
    private int mCid;
    /**
     * Device ids read from the launching intent, each -1 when the extra is absent; mVid is
     * replaced in postFeedback before sending.
     */
    private int mVid;
    private int mPid;
    private LoadingIosDialogFragment mDialogFragment;


    @Override
    protected void uiHandlerMessage(Message msg) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customize_problem_suggest;
    }

    @Override
    protected void initListener() {
        mTvSuggestOk.setOnClickListener(this);
        mEtSuggestData.addTextChangedListener(mTextWatcher);
        // Calling showBtn once here gives the submit button a Boolean tag before any click, which
        // onClick then casts.
        showBtn(mEtSuggestData.getText().toString().trim());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed before measuring, so leading or trailing spaces don't count
            // toward the limit and are dropped if truncation happens.
            String trim = s.toString().trim();
            if (trim.length() > mProblemSize) {
                // Example: pasting 520 characters keeps the first 500. setText re-enters this
                // watcher, but the second pass is within the limit and only refreshes the button.
                mEtSuggestData.setText(trim.substring(0, mProblemSize));
                // Moves the cursor to the end, since setText would otherwise reset it.
                mEtSuggestData.setSelection(mEtSuggestData.getText().length());
            }
            showBtn(mEtSuggestData.getText().toString().trim());
        }
    };

    /**
     * Enables submission when at least one non-space character is present. The Boolean tag, not
     * the colour, is what onClick checks.
     */
    private void showBtn(String s) {
        int length = s.length();
        if (length >= 1) {
            mTvSuggestOk.setBackgroundColor(getResources().getColor(R.color.public_can_press));
            mTvSuggestOk.setTag(true);
        } else {
            mTvSuggestOk.setTag(false);
            mTvSuggestOk.setBackgroundColor(getResources().getColor(R.color.btnDisenableColor));
        }
        et_suggest_data_size.setText(length + "/500");
    }

    /**
     * 上传附件并提交反馈
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_suggest_ok) {
            // Order matters: upAvatarOss fills needToNetList, and the URL string is built from it
            // afterwards.
            if ((boolean) mTvSuggestOk.getTag()) {
                upAvatarOss();
                StringBuilder mBuilder = new StringBuilder();
                // Each remote path gets the fixed resource host prefix and a trailing comma.
                for (String s : needToNetList) {
                    mBuilder.append("http://res.feedback-host.example/").append(s).append(",");
                }
                String suggestData = mEtSuggestData.getText().toString().trim();
                // needToNetList always holds at least the log entry, so there is a trailing comma
                // to remove. Example: two images give "host/a,host/b,host/log".
                mBuilder.deleteCharAt(mBuilder.length() - 1);
                postFeedback(et_problem_phone.getText().toString().trim(), suggestData, mBuilder.toString());
            }
        }
    }

    @Override
    protected void initData() {
        if (mTvTopTitle != null) {
            mTvTopTitle.setText(R.string.frame_feedback_title);
        }

        mList = new ArrayList<>();
        mListPhoto = new ArrayList<>();
        needToNetList = new ArrayList<>();
        needToNetLocalList = new ArrayList<>();
        mListPhotoNull = new ArrayList<>();
        mAdapter = new CustomizeProblemImageAdapter(mListPhoto, this, mContext);
        mRecyclerView.setAdapter(mAdapter);

        mProblemTypeBeanList = new ArrayList<>();
        // Types are numbered 1 to 6 in list order; the number is what the server receives.
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_about_app), 1));
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_about_ui), 2));
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_about_connect), 3));
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_about_device), 4));
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_about_thoers), 5));
        mProblemTypeBeanList.add(new CustomizeProblemTypeAdapter.ProblemTypeBean(getResources().getString(R.string.frame_feedback_type_suggestions), 6));
        mProblemTypeBean = mProblemTypeBeanList.get(0);
        mCustomizeProblemTypeAdapter = new CustomizeProblemTypeAdapter(mProblemTypeBeanList, new CustomizeProblemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards the index so an out-of-range click leaves the previous selection in
                // place.
                if (position >= 0 && position < mProblemTypeBeanList.size()) {
                    mProblemTypeBean = mProblemTypeBeanList.get(position);
                }
            }
        }, mContext);
        rv_problem_type_data.setAdapter(mCustomizeProblemTypeAdapter);

        if (mOssUploadFilesUtils == null) {
            mOssUploadFilesUtils = new OssUploadFilesUtils();
        }
        // Credentials read once here; postFeedback silently does nothing if the id is 0 or the
        // token is empty.
        appUserId = SP.getInstance().getAppUserId();
        token = SP.getInstance().getToken();
        if (getExternalCacheDir() != null) {
            String path = getExternalCacheDir().getAbsolutePath() + File.separator;
            mListPhotoNull.add(path + "feedback1.jpg");
            mListPhotoNull.add(path + "feedback2.jpg");
            mListPhotoNull.add(path + "feedback3.jpg");
            mListPhotoNull.add(path + "feedback4.jpg");
            logPath = getFilesDir().getPath() + File.separatorChar + "logger" + File.separatorChar + "logs.txt";
        }
        Intent intent = getIntent();
        mCid = intent.getIntExtra("deviceType", -1);
        mVid = intent.getIntExtra("deviceVid", -1);
        mPid = intent.getIntExtra("devicePid", -1);
    }

    @Override
    protected void initView() {
        mEtSuggestData = findViewById(R.id.et_suggest_data);
        mTvSuggestOk = findViewById(R.id.tv_suggest_ok);
        mTvUpDataSize = findViewById(R.id.tv_suggest_img_hint);
        mRecyclerView = findViewById(R.id.rv_suggest_img_data);
        // Five columns of image tiles; the image adapter decides how the add tile is placed.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5, RecyclerView.VERTICAL, false));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        rv_problem_type_data = findViewById(R.id.rv_problem_type_data);
        rv_problem_type_data.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        rv_problem_type_data.addItemDecoration(new MyItemDecoration(mContext,LinearLayoutManager.VERTICAL,1, getResources().getColor(R.color.btnDisenableColor)));

        et_problem_phone = findViewById(R.id.et_problem_phone);
        et_suggest_data_size = findViewById(R.id.et_suggest_data_size);
    }

    @Override
    public void onItemClick(int position) {
        mPosition = position;
        // A position equal to the image count is treated as a request to add an image, and any
        // lower position deletes that image. Example: with two images, position 2 opens the
        // gallery and position 0 removes the first pair.
        if (position == mList.size()) {
            // If permission is missing, a request is made and the gallery is not opened.
            // onPermissionsGranted is empty, so the user taps again after granting.
            if (getPermissions()) {
                openPhoto();
            }
        } else {
            // Both parallel lists are trimmed at the same index to keep remote and local paths
            // paired.
            mList.remove(position);
            mListPhoto.remove(position);
            mTvUpDataSize.setText(mList.size() + "/4");
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 打开图库选择照片
     */
    private void openPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isWeChatStyle(true)//是否开启微信图片选择风格
                .selectionMode(1)//单选
                .isCompress(true)//压缩
                .compressQuality(60)//压缩图片 0-100
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .circleDimmedLayer(true)
                .rotateEnabled(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .setLanguage(2)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia localMedia : result) {
                            // The first of feedback1..feedback4 not held by a current image is
                            // used. This relies on mListPhotoNull having been filled, which only
                            // happens when the external cache dir existed.
                            String target = mListPhotoNull.get(mPosition);
                            for (String p : mListPhotoNull) {
                                if (!mListPhoto.contains(p)) {
                                    target = p;
                                    break;
                                }
                            }
                            // Compresses the cropped file into the chosen cache slot, overwriting
                            // whatever that slot held before.
                            PhotoUtils.compressImage(localMedia.getCutPath(), target, 50);
                            // A fresh remote path is generated per image and appended in step with
                            // the local path below.
                            mList.add(mOssUploadFilesUtils.newImagePath());
                            mListPhoto.add(target);
                            mTvUpDataSize.setText(mList.size() + "/4");
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private boolean getPermissions() {
        // Returns true only when storage write permission is already held.
        if (!EasyPermissions.hasPermissions(mContext, WRITE_PERMISSION)) {
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.request_permission_storage,
                    mContext.getString(R.string.app_name)), PERMISSION, WRITE_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        switch (requestCode) {
            case PERMISSION:
                // If a rationale can still be shown, a toast says why it is needed. Otherwise the denial
                // is final, and a dialog offers AppStart.startUseSetActivity or finishing the
                // activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_PERMISSION[0])) {
                    Toast.makeText(this, mContext.getString(R.string.request_permission_storage, mContext.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                            mContext.getString(R.string.request_permission_storage, mContext.getString(R.string.app_name)),
                            new HintDataDialog.DialogListener() {
                                @Override
                                public void tvCancelListener(View view) {
                                    finish();
                                }

                                @Override
                                public void tvSucceedListener(View view) {
                                    AppStart.startUseSetActivity(mContext);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 上传到OSS
     */
    private void upAvatarOss() {

        if(mOssUploadFilesUtils==null){
            mOssUploadFilesUtils = new OssUploadFilesUtils();
        }

        // Both lists are cleared first so repeated submits don't accumulate entries; the log pair
        // is appended last on each side, keeping indices aligned.
        needToNetList.clear();
        needToNetList.addAll(mList);
        // Remote key for the log file is derived from the user id.
        needToNetList.add(mOssUploadFilesUtils.logPath(appUserId));
        needToNetLocalList.clear();
        needToNetLocalList.addAll(mListPhoto);
        needToNetLocalList.add(logPath);
        mOssUploadFilesUtils.upAvatarOss(mContext, needToNetList, needToNetLocalList);
    }

    /**
     * @param contact     联系方式
     * @param content     意见内容
     * @param attachments 附件明细
     */
    public void postFeedback(String contact, String content, String attachments) {
        FeedbackHttpUtils httpUtils = new FeedbackHttpUtils();
        // Exits before the loading dialog appears, so no dialog is left to dismiss.
        if (appUserId == 0 || token == null || token.equals("")) {
            return;
        }
        mVid = 26;
        showLoading();
        String phoneModel = AppUtils.getPhoneModel();
        String phoneVersion = AppUtils.getPhoneVersion();
        String versionName = AppUtils.getVersionName(mContext);

        String language = AppUtils.getPhoneLanguage();

        // Sends the selected type number, contact and device ids along with device model, OS
        // version, app version and language.
        httpUtils.postFeedback(appUserId, token, content, phoneModel, phoneVersion, versionName, language, attachments, mProblemTypeBean.getType(), contact,mCid, mVid, mPid, new FeedbackHttpUtils.OnFeedbackListener() {
            @Override
            public void onSuccess(FeedbackDataBean bean) {
                dismissLoading();
                int code = bean.getCode();
                // Only code 200 counts as success and closes the screen; any other code goes to
                // HttpCodeIm.
                if (code == 200) {
                    Toast.makeText(mContext, R.string.feedback_successfully_tips, Toast.LENGTH_SHORT).show();
                    myFinish();
                } else {
                    HttpCodeIm.getInstance().onCode(code);
                }
            }

            @Override
            public void onFailed(FeedbackDataBean bean) {
                dismissLoading();
                // A transport failure is reported to HttpCodeIm as code 400, whatever the bean
                // holds.
                HttpCodeIm.getInstance().onCode(400);
            }
        });
    }

    /**
     * 显示加载Dialog
     */
    private void showLoading() {
        // One dialog fragment is created lazily and reused for every submit.
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * 关闭加载Dialog
     */
    private void dismissLoading() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog reference so a later showLoading would build a new fragment.
        mDialogFragment = null;
    }
}
