/*
 * Holds a call's API name together with its optional success and fail callbacks.
 */
package uts.sdk.modules.TencentCloudPush

open class PushCallbackOptions(
	open var apiName: String,
	open var success: ((data: Any) -> Unit)?,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)?
)
