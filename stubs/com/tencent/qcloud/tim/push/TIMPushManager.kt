/*
 * Stand-in for the push SDK (TIMPushManager, its callback, listener and message) and its service,
 * whose build is not to be fetched and whose servers are not reachable. It does the work on this
 * device: it keeps the registration and the listeners, and posts, cancels and creates channels with
 * Android's NotificationManager. receivePushMessage, revokePushMessage and clickNotification play
 * the service's side, for the example and the tests.
 */
package com.tencent.qcloud.tim.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import java.util.UUID
import org.json.JSONObject

abstract class TIMPushCallback<T> {
	abstract fun onSuccess(data: T?)
	abstract fun onError(errCode: Int, errMsg: String, data: T?)
}

abstract class TIMPushListener {
	abstract fun onRecvPushMessage(message: TIMPushMessage)
	abstract fun onRevokePushMessage(messageID: String)
	abstract fun onNotificationClicked(ext: String)
}

class TIMPushMessage(val messageID: String, val title: String, val desc: String, val ext: String)

class TIMPushManager private constructor() {
	private val listeners = ArrayList<TIMPushListener>()
	private var context: Context? = null
	private var registrationID = ""
	private var registered = false
	private var disablePostNotification = false
	private var clickedExt: String? = null
	private val notificationManager get() = context?.getSystemService(NotificationManager::class.java)

	fun registerPush(context: Context?, sdkAppId: Int, appKey: String, callback: TIMPushCallback<Any>) {
		this.context = context
		// A new registration starts with foreground posting on; the caller applies its own choice after it.
		disablePostNotification = false
		if (registrationID == "") {
			registrationID = UUID.randomUUID().toString()
		}
		registered = true
		callback.onSuccess(registrationID)
	}

	fun unRegisterPush(callback: TIMPushCallback<Any>) {
		if (!registered) {
			callback.onError(ERR_NOT_REGISTERED, "The device is not registered", null)
			return
		}
		registered = false
		callback.onSuccess(null)
	}

	fun setRegistrationID(registrationID: String, callback: TIMPushCallback<Any>) {
		this.registrationID = registrationID
		callback.onSuccess(null)
	}

	fun getRegistrationID(callback: TIMPushCallback<Any>) {
		callback.onSuccess(registrationID)
	}

	fun disablePostNotificationInForeground(disable: Boolean) {
		disablePostNotification = disable
	}

	fun addPushListener(listener: TIMPushListener) {
		listeners.add(listener)
	}

	fun removePushListener(listener: TIMPushListener) {
		listeners.remove(listener)
	}

	fun callExperimentalAPI(api: String, param: Any?, callback: TIMPushCallback<Any>) {
		when (api) {
			"createNotificationChannel" -> createNotificationChannel(param as String, callback)
			"getNotificationExtInfo" -> callback.onSuccess(clickedExt)
		}
	}

	private fun createNotificationChannel(param: String, callback: TIMPushCallback<Any>) {
		val json = JSONObject(param)
		val channelID = json.optString("channelID")
		val channelName = json.optString("channelName")
		val manager = notificationManager
		if (channelID == "" || channelName == "" || manager == null) {
			callback.onError(ERR_INVALID_PARAMETER, "channelID and channelName are needed after registerPush", null)
			return
		}
		val channel = NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
		channel.description = json.optString("channelDesc")
		manager.createNotificationChannel(channel)
		callback.onSuccess(null)
	}

	/** The service delivers a message to this device. */
	fun receivePushMessage(message: TIMPushMessage) {
		val context = context
		val manager = notificationManager
		if (!registered || context == null || manager == null) return
		if (!disablePostNotification) {
			manager.createNotificationChannel(NotificationChannel(DEFAULT_CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT))
			manager.notify(message.messageID, 0, Notification.Builder(context, DEFAULT_CHANNEL)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(message.title)
				.setContentText(message.desc)
				.build())
		}
		listeners.toList().forEach { it.onRecvPushMessage(message) }
	}

	/** The service takes back a message that it delivered. */
	fun revokePushMessage(messageID: String) {
		notificationManager?.cancel(messageID, 0)
		listeners.toList().forEach { it.onRevokePushMessage(messageID) }
	}

	/** The user clicks a notification that carries ext. */
	fun clickNotification(ext: String) {
		clickedExt = ext
		listeners.toList().forEach { it.onNotificationClicked(ext) }
	}

	companion object {
		private const val ERR_NOT_REGISTERED = 1
		private const val ERR_INVALID_PARAMETER = 2
		private const val DEFAULT_CHANNEL = "push_default"
		private val instance = TIMPushManager()

		@JvmStatic
		fun getInstance() = instance
	}
}
