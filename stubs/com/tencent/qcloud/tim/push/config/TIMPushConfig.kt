/*
 * Stand-in for the push SDK's TIMPushConfig, whose build is not to be fetched: it keeps the
 * running platform that the plugin sets.
 */
package com.tencent.qcloud.tim.push.config

class TIMPushConfig private constructor() {
	private var runningPlatform = 0L

	fun setRunningPlatform(platform: Long) {
		runningPlatform = platform
	}

	companion object {
		private val instance = TIMPushConfig()

		@JvmStatic
		fun getInstance() = instance
	}
}
