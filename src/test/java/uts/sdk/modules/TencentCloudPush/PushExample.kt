/*
 * Drives every script-facing push call once under Robolectric and prints what each callback
 * receives, so the output is read by eye rather than asserted. It sets the foreground flag and the
 * three listeners first. It then registers with two rejected argument sets and one valid set, sets
 * and reads the registration ID and creates a channel. Next it has the service deliver, revoke and
 * click a message, printing the active notification count around them, and ends by removing one
 * listener and unregistering twice.
 */
package uts.sdk.modules.TencentCloudPush

import android.app.NotificationManager
import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: plays the app's script layer and calls every *ByJs function, printing what each
 * callback is handed. Run with `mvn -B test -Dtest=PushExample`.
 */
@RunWith(RobolectricTestRunner::class)
class PushExample {
	/**
	 * Each callback prints its label and every argument joined by commas, then returns null.
	 */
	private fun printing(label: String) = object : UTSCallback() {
		override fun invoke(vararg args: Any?): Any? {
			println(">> $label: ${args.joinToString(", ")}")
			return null
		}
	}

	@Test
	fun run() {
		disablePostNotificationInForegroundByJs(false)
		for (event in listOf("message_received", "message_revoked", "notification_clicked")) {
			addPushListenerByJs(event, printing("listener $event"))
		}

		// SDKAppID 0 and, on the next line, an empty appKey are both rejected; PushTest expects
		// codes 9010001 and 9010002 for them.
		registerPushByJs(0, "appKey", printing("registerPush ok"), printing("registerPush error"))
		registerPushByJs(1400000000, "", printing("registerPush ok"), printing("registerPush error"))
		registerPushByJs(1400000000, "appKey", printing("registerPush ok"), printing("registerPush error"))

		setRegistrationIDByJs("device-42", printing("setRegistrationID ok"))
		getRegistrationIDByJs(printing("getRegistrationID ok"))

		createNotificationChannelByJs(object : UTSJSONObject() {
			var channelID = "news"
			var channelName = "News"
		}, printing("createNotificationChannel ok"))
		val notifications = context!!.getSystemService(NotificationManager::class.java)
		println(">> channel news: ${notifications.getNotificationChannel("news")?.name}")

		val service = TIMPushManager.getInstance()
		service.receivePushMessage(TIMPushMessage("msg-1", "Hello", "First push", "{\"page\":\"home\"}"))
		println(">> notifications shown: ${notifications.activeNotifications.size}")
		// Revoking cancels the notification posted under this message ID, so the count printed
		// next drops back.
		service.revokePushMessage("msg-1")
		println(">> notifications shown: ${notifications.activeNotifications.size}")
		service.clickNotification("{\"page\":\"detail\"}")
		getNotificationExtInfoByJs(printing("getNotificationExtInfo ok"))

		removePushListenerByJs("message_revoked", null)
		unRegisterPushByJs(printing("unRegisterPush ok"), printing("unRegisterPush error"))
		// The first call cleared the service's registered flag, so this one reaches the service's
		// error path.
		unRegisterPushByJs(printing("unRegisterPush ok"), printing("unRegisterPush error"))
	}
}
