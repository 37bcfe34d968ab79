package uts.sdk.modules.TencentCloudPush

/**
 * Hands each push event to one listener with its event name; Index.kt's pushListenerOptions
 * dispatches it to every listener registered under that name.
 */
open class PushListenerOptions(open var listener: (eventName: String, data: Any) -> Unit)
