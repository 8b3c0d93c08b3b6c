/*
 * Deletes blood pressure records on the server first and touches the local database only after the
 * server answers with code 200. There are two entry points: one for selected records and one for
 * every record of a sub-user and device. Both share one success callback, which uses mType to pick
 * which local delete to run. Each entry point therefore stores its mode and inputs before sending
 * its request. A second call made before the first reply arrives overwrites those stored values.
 */
package com.normevik.sphygmometer.record.presenter

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.httplib.device.sphy.SphyHttpUtils
import com.normevik.httplib.device.sphy.bean.DeleteSphyBean
import com.normevik.modulebase.listener.HttpCodeIm
import com.normevik.modulebase.utils.L
import com.normevik.sphygmometer.record.contract.SphyDeleteContract
import com.normevik.sphygmometer.record.model.SphyDataModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SphyDeletePresenter(var view: SphyDeleteContract.View?) : SphyDeleteContract.Presenter, SphyHttpUtils.OnDeleteSphyListener, SphyHttpUtils.OnDeleteAllSphyListener {
    private val sphyDataModel: SphyDataModel by lazy { SphyDataModel() }
    /**
     * Set only by deleteSphyData and read only in the mType 1 branch.
     */
    private lateinit var mList: List<SphyRecord>
    private var deviceId: Long = 0
    private var subUserId: Long = 0
    private var disposable: Disposable? = null
    private var disposable1: Disposable? = null
    /**
     * 0 means idle, 1 means selected records, and 2 means all records.
     */
    private var mType: Int = 0
    private var mSphyHttpUtil: SphyHttpUtils? = SphyHttpUtils()
    override fun deleteSphyData(appUserId: Long, token: String, list: List<SphyRecord>, ids: String) {
        L.i("SphyDeletePresenter", " deleteSphyData 删除选中数据 ids " + ids)
        mType = 1
        mList = list
        mSphyHttpUtil?.postDeleteSphy(appUserId, token, ids, this)
    }

    override fun onSuccess(data: DeleteSphyBean?) {
        if (data != null && data.code == 200) {
            L.iw("SphyDeletePresenter", "SphyDeletePresenter 删除服务器数据成功，删除本地数据")
            // The server deletes by the ids string, but the local delete uses mList, so the caller
            // must pass both for the same records.
            if (mType == 1) {//多选删除
                sphyDataModel.deleteSphyDataInDb(mList).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    L.iw("SphyDeletePresenter", "SphyDeletePresenter 删除本地数据成功")
                    view?.onDeleteSuccess()
                }
            } else if (mType == 2) {//删除所有数据
                sphyDataModel.deleteAllSphyDataInDb(subUserId, deviceId).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    L.i("SphyDeletePresenter", "SphyDeletePresenter 删除本地所有数据成功")
                    view?.onDeleteSuccess()
                }
            }
            // This reset runs as soon as the local delete is subscribed. A second 200 reply after
            // it then matches neither branch and deletes nothing locally.
            mType = 0
        } else {
            // A null or non-200 reply leaves local data untouched and forwards the code to
            // HttpCodeIm.
            view?.onDeleteFailure()
            HttpCodeIm.getInstance().onCode(data?.code!!, "DeleteSphyBean")
        }

    }

    /**
     * The request failed: the view hears of it, and local records stay.
     */
    override fun onFailed(data: DeleteSphyBean?) {
        L.e("SphyDeletePresenter", "删除服务器血压记录失败:" + data?.code)
        view?.onDeleteFailure()
    }

    override fun deleteAllSphyData(appUserId: Long, token: String, subUserId: Long, deviceId: Long) {
        L.i("SphyDeletePresenter", "SphyDeletePresenter deleteAllSphyData 删除服务器所有数据 ")
        mType = 2
        // These ids are stored because the success callback needs them for the local delete-all.
        this.subUserId = subUserId
        this.deviceId = deviceId
        mSphyHttpUtil?.postDeleteAllSphy(appUserId, token, subUserId, deviceId, this)
    }

    override fun detachView() {
        view = null
    }
}
