// Stand-in for the account SDK that issues the content key (not served by any registry here): it
// answers at once with a key made from the app id and the account.
package com.ny.key

import java.util.UUID

interface AccountCallBack {
    fun callshowInfro(callshowKey: String?)
}

object KeyInfro {
    fun getAcccount(appId: String, debug: Boolean, account: String, callBack: AccountCallBack) {
        callBack.callshowInfro(UUID.nameUUIDFromBytes("$appId/$account".toByteArray()).toString().replace("-", ""))
    }
}
