/*
 * Forwards the push SDK's three callbacks to the single listener from the options, passing an
 * event name and an object whose data field holds that callback's argument.
 */
package uts.sdk.modules.TencentCloudPush

import com.tencent.qcloud.tim.push.TIMPushListener
import com.tencent.qcloud.tim.push.TIMPushMessage

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

open class PushListener(options: PushListenerOptions) : TIMPushListener() {
	private var listener = options.listener
	
	init {
		console.log(LISTENER_LOG_PREFIX + " ok")
	}
	
	override fun onRecvPushMessage(message: TIMPushMessage) {
		// The anonymous UTSJSONObject subclass carries the received message in its data property,
		// so the listener gets it together with the event name.
		listener("message_received", object : UTSJSONObject() {
			var data = message
		})
	}
	
	override fun onRevokePushMessage(messageID: String) {
		listener("message_revoked", object : UTSJSONObject() {
			var data = messageID
		})
	}
	
	override fun onNotificationClicked(ext: String) {
		listener("notification_clicked", object : UTSJSONObject() {
			var data = ext
		})
	}
}
