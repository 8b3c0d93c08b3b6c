/*
 * Stores a blood pressure reading locally and uploads it, acting as SphyHttpUtils' callback
 * listener. addSphyDataToDb saves the record through UserDataHelper and the database model.
 * uploadSphyData posts a record, and the answer arrives in onSuccess or onFailed, which notify the
 * view. On success the returned data is turned back into a record and written to the database.
 */
package com.normevik.sphygmometer.test.presenter

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.httplib.device.sphy.SphyHttpUtils
import com.normevik.httplib.device.sphy.bean.AddSphyBean
import com.normevik.httplib.userdata.UserDataHttpUtils
import com.normevik.modulebase.listener.HttpCodeIm
import com.normevik.modulebase.utils.L
import com.normevik.modulebase.utils.UserDataHelper
import com.normevik.sphygmometer.db.SphyTableUtil
import com.normevik.sphygmometer.record.model.SphyDataModel
import com.normevik.sphygmometer.test.contract.SphyAddDataContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * @Description 血压测量数据上传
 */
class SphyAddDataPresenter(var view: SphyAddDataContract.View?) : SphyAddDataContract.Presenter, SphyHttpUtils.OnAddSphyListener {
    /**
     * 血压数据上传
     */
    private val mSphyHttpUtils: SphyHttpUtils = SphyHttpUtils()

    private var disposable: Disposable? = null
    private val mUserDataHttpUtils: UserDataHttpUtils = UserDataHttpUtils()
    private val sphyDataModel: SphyDataModel by lazy { SphyDataModel() }
    override fun addSphyDataToDb(appUserId: Long, token: String, deviceId: Long, subUserId: Long, dia: String, sys: String, pul: Int, unit: Int, point: Int, createTime: Long, medicine: Int, feel: Int) {
        val sphyRecord = SphyRecord(createTime, -1, appUserId, deviceId, subUserId, pul, sys, dia, unit, point, medicine, feel)
        UserDataHelper.getInstance().saveBPM(sphyRecord)

        //存到数据库
        sphyDataModel.addSphyDataToDb(sphyRecord)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    override fun uploadSphyData(appUserId: Long, token: String, sphyRecord: SphyRecord) {
        // 上传
        L.i("SphyAddDataPresenter", "uploadSphyData")
        sphyRecord.let {
            mSphyHttpUtils.postAddSphy(
                appUserId, token,
                it.deviceId,
                it.subUserId,
                it.dia,
                it.unit,
                it.point,
                it.sys,
                it.pul,
                it.medicine,
                it.feel,
                it.createTime,
                this
            )
        }
    }

    override fun onSuccess(it: AddSphyBean) {
        val code = it.code
        // Success needs both code 200 and non-null data; a 200 response with null data takes the
        // failure branch.
        if (code == 200 && it.data != null) {
            //更新本地数据
            L.i("SphyAddDataPresenter", "SphyAddDataPresenter 血压测量数据上传成功 更新本地数据id ")
            sphyDataModel.updateSphyDataIdToDb(SphyTableUtil.getSphyRecord(it.data))
                .subscribe()
            view?.onAddDataSuccess()
        } else {
            // Non-200 codes go to the shared HttpCodeIm handler before the view is told of the
            // failure.
            HttpCodeIm.getInstance().onCode(code)
            view?.onAddDataFailure()
        }
    }

    /**
     * Called when the request itself fails; the bean, which may be null, is not inspected.
     */
    override fun onFailed(data: AddSphyBean?) {
        view?.onAddDataFailure()
        L.e("SphyAddDataPresenter", "血压测量数据上传失败")
    }

    override fun detachView() {
        // With the view nulled, the view?. calls in later upload callbacks do nothing.
        view = null
        disposable?.dispose()
    }
}
