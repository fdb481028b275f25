/*
 * Receives push messages by extending the SDK's PushService: both processMessage overloads hand
 * the message to the superclass first, then log its content at error level through Logger.
 */
package com.sytemex.player.push

import android.content.Context
import com.coloros.mcssdk.PushService
import com.coloros.mcssdk.mode.AppMessage
import com.coloros.mcssdk.mode.SptDataMessage
import com.orhanobut.logger.Logger

/**
 * oppo 推送
 */
class OPPOPushMessageService : PushService() {
    override fun processMessage(context: Context, appMessage: AppMessage) {
        super.processMessage(context, appMessage)
        Logger.e("-- Oppo  " + appMessage.content)
    }

    override fun processMessage(context: Context?, sptDataMessage: SptDataMessage?) {
        // The superclass gets the application context rather than the one passed in.
        super.processMessage(context!!.applicationContext, sptDataMessage)
        Logger.e("-- Oppo  " + sptDataMessage!!.content)
    }
}
