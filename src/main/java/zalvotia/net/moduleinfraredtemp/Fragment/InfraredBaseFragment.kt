/*
 * Base class for fragments that inflate a layout by id and then run a fixed setup sequence.
 * onCreateView inflates getLayoutId(), returning no view when that id is 0, and creates a Handler.
 * onViewCreated stores the context, passes any saved state to saveData, and then calls initView,
 * initData and initListener in that order. Subclasses post to mHandler from worker threads and
 * receive the messages in uiHandlerMessage. The handler holds the fragment only weakly, and its
 * queued work is dropped in onDestroyView.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import java.lang.ref.WeakReference

/**
 * @Description: Fragment基类
 */
abstract class InfraredBaseFragment : Fragment() {
    /**
     * Comes from the runtime class, so each subclass gets its own name.
     */
    protected var TAG = javaClass.getName()
    protected var mContext: Context? = null

    protected var mHandler: Handler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        //使用动态布局
        val inflate: View? =
            if (getLayoutId() != 0) inflater.inflate(getLayoutId(), container, false) else null
        //创建handler
        mHandler = MyHandler(this)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mContext = view.getContext()
        //有保存的状态时回调
        savedInstanceState?.let{
            saveData(savedInstanceState) }
        // Runs after saveData, so restored values are already available to initView and initData.
        init(view)
    }

    protected fun init(view: View?) {
        initView(view)
        initData()
        initListener()
    }

    protected open fun saveData(savedInstanceState: Bundle?) {
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View?)

    protected abstract fun initData()

    protected abstract fun initListener()

    /**
     * 异步线程使用Handler刷新界面，在这回调
     *
     * @param msg
     */
    protected abstract fun uiHandlerMessage(msg: Message?)


    /**
     * 声明一个静态Handler内部类，并持有外部类的弱引用，并防止内存泄露
     */
    private class MyHandler(fragment: InfraredBaseFragment) :
        Handler() {
        // Held weakly so a message still queued cannot keep a finished fragment in memory.
        val mFragment: WeakReference<InfraredBaseFragment>

        init {
            mFragment = WeakReference<InfraredBaseFragment>(fragment)
        }

        // The no-argument Handler is bound to the looper of the thread that created it, which is
        // the main thread in onCreateView, so uiHandlerMessage may touch views; once the fragment
        // has been collected the message is ignored.
        override fun handleMessage(msg: Message) {
            val fragment: InfraredBaseFragment = mFragment.get() ?: return
            fragment.uiHandlerMessage(msg)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (mHandler != null) {
            // A null token removes every callback and message queued at this moment; anything sent
            // later is still delivered.
            mHandler!!.removeCallbacksAndMessages(null)
        }
    }
}
