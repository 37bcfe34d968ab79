package uts.sdk.modules.TencentCloudPush

typealias PushListenerOptions = (String, Any) -> Unit

// Dispatches a push event to every listener registered under its name
val pushListenerOptions: PushListenerOptions = fun(eventName: String, data: Any) {
	val array = listenerMap.get(eventName)
	// An event with no registered listeners is ignored and raises no error.
	if (array != null) {
		for (function in array) {
			function(data)
		}
	}
}
