/*
 * Wraps the activity's storage permission check as a no-argument callback to run later.
 */
package com.evnelia.main.datalist

import com.obtedor.datalist.RingtoneDetailActivity

class StoragePermissionAction(private val activity: RingtoneDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.checkStoragePermission()
    }

}
