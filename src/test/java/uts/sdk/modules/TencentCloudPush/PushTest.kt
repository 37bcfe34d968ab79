/*
 * Checks the script-facing push calls against the service singleton: registration and its rejected
 * arguments, registration IDs, unregistering, the foreground flag, channel creation, the clicked
 * ext info and listener dispatch. Recorder callbacks keep every argument list, and several can log
 * themselves into one shared list to show call order. Tests drive the service to deliver, revoke
 * and click messages, and read the results from the recorders and Android's NotificationManager.
 */
package uts.sdk.modules.TencentCloudPush

import android.app.NotificationManager
import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.TIMPushMessage
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner

/**
 * The plugin's top-level state and the service's singleton last across these tests, so each sets
 * what it needs and tearDown takes it back. Name order: extInfo runs before any test clicks.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PushTest {
	/**
	 * By default each recorder logs to its own private list; passing one shared list records the
	 * order in which several recorders are invoked.
	 */
	private class Recorder(private val calls: MutableList<Any> = ArrayList()) : UTSCallback() {
		val args = ArrayList<List<Any?>>()
		override fun invoke(vararg args: Any?): Any? {
			// Each invocation is stored as one list, so args[0][0] is the first argument of the
			// first call.
			this.args.add(args.toList())
			calls.add(this)
			return null
		}
	}

	private val service = TIMPushManager.getInstance()
	private val notifications = context!!.getSystemService(NotificationManager::class.java)

	private fun register() = registerPushByJs(1400000000, "appKey", Recorder(), null)

	/**
	 * Reads the private data field of an event a listener received; it throws if the event is null
	 * or its class declares no data field.
	 */
	private fun dataOf(event: Any?) = event!!.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(event)

	@After
	fun tearDown() {
		// A null callback is expected to clear every callback under that event name.
		listOf("message_received", "message_revoked", "notification_clicked").forEach { removePushListenerByJs(it, null) }
		// No error callback, since in tests that never registered the service rejects this call.
		unRegisterPushByJs(Recorder(), null)
		disablePostNotificationInForegroundByJs(false)
	}

	@Test
	fun registerGivesTheRegistrationIDAndRejectsInvalidArguments() {
		val ok = Recorder()
		val error = Recorder()
		registerPushByJs(0, "appKey", ok, error)
		registerPushByJs(1400000000, "", ok, error)
		// With no error callback this rejection goes unrecorded, so only two errors appear below.
		registerPushByJs(0, "appKey", ok, null)
		assertEquals(listOf(listOf(9010001, "Invalid SDKAppID"), listOf(9010002, "Invalid appKey")), error.args)
		val notRegistered = Recorder()
		// Nothing is registered yet, so the service answers with exactly one error.
		unRegisterPushByJs(Recorder(), notRegistered)
		assertEquals(1, notRegistered.args.size)

		registerPushByJs(1400000000, "appKey", ok, error)
		val id = Recorder()
		getRegistrationIDByJs(id)
		// The ID given on registering must match what getRegistrationID reports; the service
		// generates a random one only while its ID is empty.
		assertEquals(id.args, ok.args)
		assertEquals(2, error.args.size)
	}

	@Test
	fun registrationIDThatIsSetIsReadAndRegistered() {
		// Overwrites the service's ID, so registerPush below reports it instead of generating one.
		setRegistrationIDByJs("device-7", Recorder())
		val id = Recorder()
		getRegistrationIDByJs(id)
		val registered = Recorder()
		registerPushByJs(1400000000, "appKey", registered, null)
		assertEquals(listOf(listOf("device-7")), id.args)
		assertEquals(listOf(listOf("device-7")), registered.args)
	}

	@Test
	fun unRegisterSucceedsOnceThenReportsTheServiceError() {
		register()
		val ok = Recorder()
		val error = Recorder()
		unRegisterPushByJs(ok, error)
		unRegisterPushByJs(ok, error)
		// Success passes no arguments to the script callback.
		assertEquals(listOf(listOf<Any?>()), ok.args)
		assertEquals(listOf(listOf(1, "The device is not registered")), error.args)
	}

	@Test
	fun foregroundNotificationsFollowTheFlagSetBeforeRegistering() {
		val received = Recorder()
		addPushListenerByJs("message_received", received)
		// The service's registerPush resets its own flag to false, so the unchanged count below
		// shows the choice was applied again after registering.
		disablePostNotificationInForegroundByJs(true)
		register()
		val before = notifications.activeNotifications.size
		// With posting off, the service still hands the message to listeners, so received gets one
		// call.
		service.receivePushMessage(TIMPushMessage("fg-1", "Title", "Off", ""))
		assertEquals(before, notifications.activeNotifications.size)
		assertEquals(1, received.args.size)

		disablePostNotificationInForegroundByJs(false)
		service.receivePushMessage(TIMPushMessage("fg-2", "Title", "On", ""))
		assertEquals(before + 1, notifications.activeNotifications.size)
		// Cancels fg-2 so it is not left active for later tests.
		service.revokePushMessage("fg-2")
	}

	@Test
	fun createNotificationChannelFromAnObjectLiteral() {
		register()
		val ok = Recorder()
		createNotificationChannelByJs(object : UTSJSONObject() {
			var channelID = "news"
			var channelName = "News"
		}, ok)
		// The service reports success with null; the script callback is expected to get an empty
		// string.
		assertEquals(listOf(listOf("")), ok.args)
		assertEquals("News", notifications.getNotificationChannel("news").name)
	}

	@Test
	fun extInfoIsEmptyBeforeAClickThenTheClickedExt() {
		val before = Recorder()
		getNotificationExtInfoByJs(before)
		// No earlier test in name order clicks, so before saw the service's initial null, expected
		// as an empty string.
		service.clickNotification("{\"page\":\"detail\"}")
		val after = Recorder()
		getNotificationExtInfoByJs(after)
		assertEquals(listOf(listOf("")), before.args)
		assertEquals(listOf(listOf("{\"page\":\"detail\"}")), after.args)
	}

	@Test
	fun listenersGetEachEventUnderItsNameNewestFirst() {
		val order = ArrayList<Any>()
		val older = Recorder(order)
		val newer = Recorder(order)
		addPushListenerByJs("message_received", older)
		addPushListenerByJs("message_received", newer)
		register()
		// Only message_received callbacks exist now, so this revoke must reach neither of them.
		service.revokePushMessage("no-listener")
		val revoked = Recorder()
		val clicked = Recorder()
		addPushListenerByJs("message_revoked", revoked)
		addPushListenerByJs("notification_clicked", clicked)

		val message = TIMPushMessage("m-1", "Title", "Desc", "ext")
		service.receivePushMessage(message)
		service.revokePushMessage("m-1")
		service.clickNotification("ext-1")
		// One entry each, newest first: the receive reached both, and neither saw the revoke or
		// the click.
		assertEquals(listOf(newer, older), order)
		assertSame(message, dataOf(newer.args[0][0]))
		assertEquals(listOf("m-1"), revoked.args.map { dataOf(it[0]) })
		assertEquals(listOf("ext-1"), clicked.args.map { dataOf(it[0]) })
	}

	@Test
	fun removedListenersGetNothingAndReAddingRunsEachOnce() {
		register()
		val received = Recorder()
		val revoked = Recorder()
		val removed = Recorder()
		addPushListenerByJs("message_received", received)
		addPushListenerByJs("message_revoked", revoked)
		addPushListenerByJs("message_revoked", removed)
		removePushListenerByJs("message_received", null)
		removePushListenerByJs("message_revoked", removed)
		service.receivePushMessage(TIMPushMessage("r-1", "Title", "Desc", ""))
		service.revokePushMessage("r-1")
		// Zero only if both removed callbacks got nothing.
		assertEquals(0, received.args.size + removed.args.size)
		assertEquals(1, revoked.args.size)

		removePushListenerByJs("message_revoked", null)
		addPushListenerByJs("message_received", received)
		service.receivePushMessage(TIMPushMessage("r-2", "Title", "Desc", ""))
		// Re-adding after a full removal must deliver exactly once.
		assertEquals(1, received.args.size)
		service.revokePushMessage("r-2")
	}
}
