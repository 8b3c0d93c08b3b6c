/*
 * Base activity for Bluetooth screens that sets the language, the window and the toolbar, then
 * runs the subclass hooks in a fixed order. onCreate takes the layout from getLayoutId, or from
 * getLayoutView when that id is 0, and then calls init, which runs findTopView, initView, initData
 * and initListener. Starting a scan goes through a chain of checks: the fine location permission
 * through EasyPermissions, then the location service, and only then super.startScanBle with the
 * stored timeout. A handler holding the activity weakly passes messages to uiHandlerMessage and is
 * emptied in onDestroy. The back key and the toolbar's home item both end in myFinish.
 */
package com.normevik.moduleheightmeter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * description ：BleBaseActivity
 * <p>
 */
public abstract class HeightBleAppBaseActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks {
  /**
   * Uses the runtime class name, so each subclass logs under its own name.
   */
  protected String TAG = getClass().getName();
  public Context mContext;
  /**
   * Created during construction, so it uses the looper of the thread that builds the activity; its
   * messages go to uiHandlerMessage.
   */
  protected Handler mHandler = new MyHandler(this);
  protected Toolbar mToolbar;
  protected TextView mTvTopTitle;


  @Override
  protected void attachBaseContext(Context context) {
    // Wraps the context with the language id from SP before anything else uses it, so resources
    // resolve in that language.
    super.attachBaseContext(LanguageUtils.setDefaultLanguage(context, SP.getInstance().getLanguageId()));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A nonzero layout id wins; if it is 0 and getLayoutView also returns null, no view is set and
    // init never runs, which leaves mContext null.
    if (getLayoutId() != 0) {
      initWindows();
      setContentView(getLayoutId());
      // Runs after setContentView and before init, so subclasses can read the saved bundle before
      // initView.
      SaveActivityData(savedInstanceState);
      //初始化上下文
      mContext = this;
      //初始化
      init();
    } else {
      if (getLayoutView() != null) {
        initWindows();
        setContentView(getLayoutView());
        SaveActivityData(savedInstanceState);
        //初始化上下文
        mContext = this;
        //初始化
        init();
      }
    }
  }

  /**
   * 保存Bundle信息后的操作
   *
   * @param savedInstanceState Bundle
   */
  protected void SaveActivityData(Bundle savedInstanceState) {

  }

  /**
   * 实例化
   */
  protected final void init() {
    // Final, so the order stays fixed: toolbar, then views, data and listeners.
    findTopView();
    //初始化View
    initView();
    //初始化数据
    initData();
    //初始化监听器
    initListener();
  }


  /**
   * 获取顶部View
   */
  protected void findTopView() {
    mToolbar = findViewById(R.id.tb_public_title);
    mTvTopTitle = findViewById(R.id.tv_public_title);
    // Layouts without the shared toolbar skip action bar setup; the Toolbar's own title is
    // blanked.
    if (mToolbar != null) {
      mToolbar.setTitle("");
      setSupportActionBar(mToolbar);
    }

  }


  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int itemId = item.getItemId();
    // Both the toolbar's up arrow and the back key end in myFinish.
    if (itemId == android.R.id.home) {
      myFinish();
      return true;
    } else if (itemId == R.id.img_public_right) {
      onClickRight();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * 点击右边
   */
  protected void onClickRight() {
  }

  /**
   * 设置竖屏显示,状态栏使用深色图标
   */
  protected void initWindows() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    if (Build.VERSION.SDK_INT >= 23) {
      // The light status bar flag makes the status bar icons dark, and it exists only from API 23
      // on.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

  }

  @Override
  protected void startScanBle(long timeOut) {
    // Keeps the timeout so that onPermissionsOk can pass it to the parent's scan once the checks
    // pass.
    mTimeOut = timeOut;
    initPermissions();
  }


  /**
   * Fine location is the only permission checked before a scan.
   */
  private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
  private final int PERMISSION = 101;
  protected final int LOCATION_SERVER = 102;//判断是否开启定位服务

  /**
   * 初始化权限
   */
  protected void initPermissions() {
    //蓝牙扫描需要特殊的权限
    if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
      // Asks with request code PERMISSION; the answer comes back through onPermissionsGranted or
      // onPermissionsDenied.
      EasyPermissions.requestPermissions(HeightBleAppBaseActivity.this, mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
    } else {
      // Permission held but location service off: the dialog offers the location settings, and
      // cancelling does nothing, so no scan starts.
      if (!AppStart.isLocServiceEnable(mContext)) {
        mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
          @Override
          public void tvSucceedListener(View v) {
            startLocationActivity();
          }

          @Override
          public void tvCancelListener(View v) {

          }
        });
        mHintDataDialog.show();

      } else {
        // Permission and location service are both present, so the scan starts.
        onPermissionsOk();
      }
    }
  }


  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    // Runs the check again so a newly granted permission still goes through the location service
    // test.
    initPermissions();
  }

  private HintDataDialog mHintDataDialog = null;

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    // Only the PERMISSION request code is handled; other codes are ignored.
    switch (requestCode) {
      case PERMISSION:
        //是否勾选 不再提示 checked
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
          // When the system would still show a rationale the user only gets a toast; otherwise the
          // dialog below sends them to the app's settings page.
          Toast.makeText(HeightBleAppBaseActivity.this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
        } else {
          //提示用户手动打开权限
          mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
            @Override
            public void tvSucceedListener(View v) {
              //跳转到权限管理
              AppStart.startUseSetActivity(mContext);
            }

            @Override
            public void tvCancelListener(View v) {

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
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // 交给EasyPermissions处理,由它回调onPermissionsGranted/onPermissionsDenied
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  protected void startLocationActivity() {
    // Started with LOCATION_SERVER so onActivityResult can recognise the return.
    AppStart.startLocationActivity(this, LOCATION_SERVER);
  }


  protected void onPermissionsOk() {
    super.startScanBle(mTimeOut);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Coming back from location settings starts the scan without checking whether the service
      // was turned on.
      case LOCATION_SERVER:
        onPermissionsOk();
        break;
      default:
        break;
    }

  }

  /**
   * 监听系统按下返回键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first back event (repeat count 0) is consumed; repeated ones go to the parent.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      myFinish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * 销毁
   */
  protected void myFinish() {

    finish();
  }

  /**
   * 点击其他部位隐藏键盘
   */
  protected void onTriggerHideKeyBoard() {
    //隐藏键盘
    KeyBoardUtils.hide((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), (Activity) mContext);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Each ACTION_DOWN that reaches the activity hides the soft keyboard; the helper casts
    // mContext, which onCreate sets to this.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      onTriggerHideKeyBoard();
    }
    return super.onTouchEvent(event);
  }

  /**
   * 处理UI HANDLER
   *
   * @param msg msg
   */

  protected abstract void uiHandlerMessage(Message msg);

  /**
   * 获取界面id
   *
   * @return 界面id
   */
  protected abstract @LayoutRes
  int getLayoutId();

  /**
   * 初始化View
   */
  protected abstract void initView();

  /**
   * 初始化数据
   */
  protected abstract void initData();

  /**
   * 初始化监听器
   */
  protected abstract void initListener();

  private long mTimeOut;

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onRestart() {
    super.onRestart();

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Drops pending messages and callbacks so none run after destruction.
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
  }


  /**
   * Used only when getLayoutId returns 0.
   */
  protected View getLayoutView() {
    return null;
  }

  /**
   * Static and holding only a weak reference, so queued messages do not keep a finished activity
   * in memory.
   */
  private static class MyHandler extends Handler {
    private WeakReference<HeightBleAppBaseActivity> mActivity;

    MyHandler(HeightBleAppBaseActivity activity) {
      WeakReference<HeightBleAppBaseActivity> mReference = new WeakReference<>(activity);
      mActivity = mReference;
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive after the activity has been collected are dropped.
      if (mActivity.get() == null) return;
      mActivity.get().uiHandlerMessage(msg);
    }
  }


}
