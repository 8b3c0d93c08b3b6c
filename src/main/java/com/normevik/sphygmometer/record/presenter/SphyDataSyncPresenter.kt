/*
 * Brings the signed-in user's blood pressure records into step with the server in two phases: it
 * downloads records into the local database, then uploads locally stored offline records. syncData
 * reads the user id and token from SP and starts the list request. The list callback writes the
 * downloaded records, and only after that write finishes, on the main thread, does it start the
 * upload. Each upload response feeds the returned record back into the database. The token is
 * lateinit and is first set by syncData, so syncData has to run before either callback does.
 */
package com.normevik.sphygmometer.record.presenter

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.httplib.device.sphy.SphyHttpUtils
import com.normevik.httplib.device.sphy.bean.AddSphyBean
import com.normevik.httplib.device.sphy.bean.ListSphyBean
import com.normevik.modulebase.utils.L
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.db.SphyTableUtil
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.record.contract.SphyDataSyncContract
import com.normevik.sphygmometer.record.model.SphyDataModel
import com.normevik.sphygmometer.test.model.UserModel
import io.reactivex.android.schedulers.AndroidSchedulers

class SphyDataSyncPresenter(var view: SphyDataSyncContract.View?) : SphyDataSyncContract.Presenter, SphyHttpUtils.OnAddSphyListener, SphyHttpUtils.OnListSphyListener {
    private val sphyDataModel: SphyDataModel by lazy { SphyDataModel() }
    private val userModel: UserModel by lazy { UserModel() }
    private lateinit var token: String
    private var appUserId: Long = 0
    private var completeCount = 0
    private var isChanged = false
    private var userSize = 0
    private var tokenErrorFlag = false
    private var mSphyHttpUtils: SphyHttpUtils = SphyHttpUtils()

    override fun syncData() {
        log_i("TAg", "SphyDataSyncPresenter syncData 开始下载服务器数据 --------------- ")
        // The id and token are kept in fields because the list callback reuses them later for the
        // upload step.
        appUserId = SP.getInstance().appUserId;
        token = SP.getInstance().token
        // The value read from the local table for this user goes into the list request beside the
        // id and token, and the other filters are left null.
        val maxByUser = DBHelper.getSphy().getMaxByUser(appUserId)
        mSphyHttpUtils.getListSphy(appUserId, token, null, null, maxByUser, null, null, this)
    }

    override fun onSuccess(data: ListSphyBean?) {
        if (data != null && data.code == 200) {
            // The flag is true only when the server returned at least one record, and it is what
            // the view is later told.
            isChanged = !data.data.isNullOrEmpty()
            // The upload starts only after the downloaded records are stored. A null or non-200
            // response skips both phases and tells the view nothing.
            sphyDataModel.addSphyDataToDb(SphyTableUtil.getSphyRecord(data.data)).observeOn(AndroidSchedulers.mainThread()).subscribe {
                uploadLocalSphyData(appUserId, token)
                if (completeCount == userSize) {
                    view?.onSyncDataComplete(isChanged)
                }
            }
        }
    }

    override fun onFailed(data: ListSphyBean?) {
        L.i("SphyDataSyncPresenter", "同步血压计历史记录失败:" + data?.code)
    }


    /**
     * 上传本地离线数据，上传成功后更新本地数据的id
     */
    private fun uploadLocalSphyData(appUserId: Long, token: String) {
        sphyDataModel.getLocalAllSphyDateFromDb(appUserId)
                .subscribe {
                    log_i("TAG", "SphyDataSyncPresenter 本地离线数据 list size ${it.size}")
                    for (data in it) {
                        // Each offline record fires its own request with this presenter as
                        // listener, so replies reach onSuccess(AddSphyBean) one by one and in no
                        // set order.
                        mSphyHttpUtils.postAddSphy(appUserId, token, data.deviceId, data.subUserId, data.dia, data.unit, data.point, data.sys, data.pul, data.medicine, data.feel, data.createTime, this)
                    }
                }
    }

    override fun onSuccess(data: AddSphyBean?) {
        if (data != null && data.code == 200) {
            if (data.data != null) {
                L.i("SphyDataSyncPresenter", "SphyDataSyncPresenter 上传离线数据成功  更新本地数据id ")
                // The server's copy of the record is converted and written back, which updates the
                // local row's id as the method comment above describes.
                sphyDataModel.updateSphyDataIdToDb(SphyTableUtil.getSphyRecord(data.data)).subscribe()
            }
        }
    }

    override fun onFailed(data: AddSphyBean?) {
        L.i("SphyDataSyncPresenter", "SphyDataSyncPresenter 上传离线数据失败:" + data?.code)
    }

    /**
     * Requests already in flight still complete, but their results no longer reach a view.
     */
    override fun detachView() {
        view = null
    }
}
