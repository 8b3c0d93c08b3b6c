/*
 * Presenter that loads stored SphyRecord lists through SphyDataModel and hands them to the view on
 * the Android main thread. getAllUserSphyDataByDevice fetches every user, starts one device query
 * per user and reports once all of those queries have finished, pairing each user with their
 * non-empty records. getSphyDataList runs one query, filtered by device only when a device id is
 * given. detachView drops the view and disposes the two stored subscriptions; every callback
 * reaches the view through a null-safe call, so results arriving after detach are ignored.
 */
package com.normevik.sphygmometer.record.presenter

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.bean.User
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.record.contract.SphyRecordContract
import com.normevik.sphygmometer.record.model.SphyDataModel
import com.normevik.sphygmometer.test.model.UserModel
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class SphyRecordPresenter(private var view: SphyRecordContract.View?) : SphyRecordContract.Presenter {
    /**
     * Created lazily on first use.
     */
    internal val sphyDataModel: SphyDataModel by lazy { SphyDataModel() }
    private val userModel: UserModel by lazy { UserModel() }

    /**
     * Holds only the user-list subscription, not the per-user queries it starts.
     */
    private var disposable: Disposable? = null
    /**
     * Reassigned on every getSphyDataList call.
     */
    private var disposable1: Disposable? = null
    override fun getAllUserSphyDataByDevice(appUserId: Long, deviceId: Long, limit: Int, offset: Int) {
        // Shared by all per-user callbacks; they all run on the main thread, so appends and count
        // updates happen one at a time.
        val deviceDataList = ArrayList<Pair<User, List<SphyRecord>>>()
        disposable = userModel.getAllUser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uList ->
                    log_i("TAG", "getAllUserSphyDataByDevice uList size " + uList.size)
                    // Number of per-user queries that have finished, successfully or not
                    var count = 0
                    for (i in 0 until uList.size) {
                        sphyDataModel.getSphyDataFromDbByDeviceAndSubUserId(
                                deviceId, uList[i].subUserId, limit, offset
                        )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Example: three users, two return records and one errors;
                                    // whichever finishes third brings count to 3 and triggers the
                                    // single report with two pairs.
                                    count++
                                    if (it.isNotEmpty()) {
                                        // Users with no records are left out, and pairs follow
                                        // completion order, not the order of uList.
                                        deviceDataList.add(Pair(uList[i], it))
                                    }
                                    if (count == uList.size) {
                                        view?.apply {
                                            onGetAllUserSphyDataByDevice(deviceDataList)
                                        }
                                    }

                                }, {
                                    // A failed query still counts, so the report is not held back.
                                    count++
                                    if (count == uList.size) {
                                        // Failure is reported only if the last query to finish
                                        // errors and nothing was collected; if the last one
                                        // succeeds, an empty list goes to
                                        // onGetAllUserSphyDataByDevice instead.
                                        if (deviceDataList.isEmpty()) {
                                            view?.apply {
                                                onGetAllUserSphyDataByDeviceFailure()
                                            }
                                        } else {
                                            view?.apply {
                                                onGetAllUserSphyDataByDevice(deviceDataList)
                                            }
                                        }
                                    }
                                })
                    }

                }
    }


    override fun getSphyDataList(deviceId: Long?, subUserId: Long, limit: Int, offset: Int) {
        val maybeResult: Maybe<List<SphyRecord>>
        // A null device id means records from every device for this user.
        if (deviceId == null) {
            log_i("TAG", "加载用户的所有数据--------------------------")
            maybeResult = sphyDataModel.getSphyDataFromDbBySubUserId(subUserId, limit, offset)
        } else {
            log_i("TAG", "加载该用户该设备的所有数据--------------------------")
            maybeResult =
                    sphyDataModel.getSphyDataFromDbByDeviceAndSubUserId(deviceId, subUserId, limit, offset)
        }

        disposable1 = maybeResult
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view?.onGetSphyDataList(it)
                }, {
                    view?.onGetSphyDataListFailure()
                })
    }




    override fun detachView() {
        view = null
        disposable?.dispose()
        disposable1?.dispose()
    }
}
