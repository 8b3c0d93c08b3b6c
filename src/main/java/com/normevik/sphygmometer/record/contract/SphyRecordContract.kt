/*
 * Declares the contract for record screens: the Presenter takes list requests and a detach call,
 * and the View gets results or failure signals back through separate callbacks.
 */
package com.normevik.sphygmometer.record.contract

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.bean.User

class SphyRecordContract {


    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it
     * needs.
     */
    interface View {

        /**
         * 获取血压记录列表
         */
        fun onGetSphyDataList(list: List<SphyRecord>){}

        /**
         * 获取血压记录列表失败
         */
        fun onGetSphyDataListFailure(){}

        /**
         *  获取所有用户下的血压数据, 按设备归类
         */
        fun onGetAllUserSphyDataByDevice(list: java.util.ArrayList<Pair<User, List<SphyRecord>>> ){}

        /**
         * 获取所有用户下的血压数据失败, 按设备归类
         */
        fun onGetAllUserSphyDataByDeviceFailure(){}

    }

    /**
     * limit and offset default to 20 and 0, so a call with neither gets the first page of 20
     * records.
     */
    interface Presenter {

        /**
         * 获取血压记录列表
         */
        fun getSphyDataList(deviceId: Long?, subUserId: Long, limit: Int = 20, offset: Int = 0)

        /**
         *  获取所有用户下的血压数据, 按设备归类
         */
        fun getAllUserSphyDataByDevice(appUserId: Long,  deviceId: Long, limit: Int = 20, offset: Int = 0)

        /**
         * 释放
         */
        fun detachView()


    }


}
