/*
 * Pushes the Mixpanel library's background worker by reflection. It gets the AnalyticsMessages
 * singleton for the application context, reads its private worker field and then that worker's
 * private handler, and posts an empty message with what -1234 to that handler. Any failure along
 * this chain is caught and only logged, so flush never throws.
 */
package co.selrinex.android.util

import android.content.Context
import android.os.Handler
import co.selrinex.android.PlanItApplication

object MixpanelFlusher {

    private val TAG = MixpanelFlusher::class.java.name

    fun flush() {
        sendDummyFlushMessage()
    }

    private fun sendDummyFlushMessage() {
        try {
            val messageClass = Class.forName("com.mixpanel.android.mpmetrics.AnalyticsMessages")
            val getInstance = messageClass.getMethod("getInstance", Context::class.java)
            val analyticsMessages = getInstance.invoke(null, PlanItApplication.getAppContext())

            val workerField = messageClass.getDeclaredField("mWorker")
            // Both private fields must be made accessible before get; otherwise reflection throws
            // IllegalAccessException.
            workerField.isAccessible = true
            val worker = workerField.get(analyticsMessages)

            val handlerField = worker.javaClass.getDeclaredField("mHandler")
            handlerField.setAccessible(true)
            val handler = handlerField.get(worker)

            (handler as Handler).sendEmptyMessage(-1234)
            LogUtils.logDebug(TAG, "flushMixPanelAnalyticsMessages(): sent dummy message to mixpanel AnalyticsMessages handler")

        } catch (e: Exception) {
            LogUtils.logDebug(TAG, "flushMixPanelAnalyticsMessages(): failed " + e.message)
        }
    }
}
