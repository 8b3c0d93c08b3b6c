/*
 * Exposes the database query for all users as a Maybe whose work runs on the RxJava IO scheduler.
 */
package com.normevik.sphygmometer.test.model

import com.normevik.greendaolib.bean.User
import com.normevik.greendaolib.db.DBHelper
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.schedulers.Schedulers

class UserModel {
    fun getAllUser(): Maybe<List<User>> {
        return Maybe.create(MaybeOnSubscribe<List<User>> { emitter ->
            //查询所有用户
            val lastWeights = DBHelper.getInstance().findUser()
            // A null result completes without a value, so subscribers see an empty Maybe rather
            // than an error.
            if (lastWeights == null) {
                emitter.onComplete()
            } else {
                emitter.onSuccess(lastWeights)
            }
        }).subscribeOn(Schedulers.io())
    }
}
