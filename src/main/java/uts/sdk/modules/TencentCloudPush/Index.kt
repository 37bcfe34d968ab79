/*
 * Exposes the Tencent Cloud push SDK's registration, registration-ID, notification-channel and
 * event-listener calls to a JS layer on Android. Each call wraps its success and error handlers in
 * PushCallbackOptions and a PushCallback before handing them to the shared TIMPushManager
 * instance. Push events go through one shared PushListener, which looks up listenerMap by event
 * name and calls every function stored there. The ByJs functions turn UTSCallback objects into
 * Kotlin function types and delegate to the plain functions.
 */
package uts.sdk.modules.TencentCloudPush

import com.tencent.qcloud.tim.push.TIMPushManager
import com.tencent.qcloud.tim.push.config.TIMPushConfig
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

val LOG_PREFIX = "Push |"

val LISTENER_LOG_PREFIX = "${LOG_PREFIX} PushListener";

val context = UTSAndroid.getAppContext()

/**
 * Top-level properties are initialized in declaration order when this file's class loads, so the
 * package name is logged and the running platform is set before Push is fetched; the property
 * itself only holds Unit.
 */
val runningPlatformInit = run {
	console.warn("Push | package.name:", context?.packageName);
	// 设置运行平台标识
	TIMPushConfig.getInstance().setRunningPlatform(2L);
}

val Push:TIMPushManager = TIMPushManager.getInstance();

/**
 * Maps each event name to the functions registered for it; an empty map means the native listener
 * should be detached.
 */
val listenerMap = Map<String, UTSArray<(res:Any) -> Unit>>();
// 将推送事件分发给该事件名下注册的所有监听
val pushListenerOptions = PushListenerOptions(fun(eventName:String,data:Any) {
	listenerMap.get(eventName)?.forEach(action = fun(item){
		item(data);
	})
})
/**
 * A single listener object is attached and detached in addPushListener and removePushListener; it
 * reads listenerMap at dispatch time.
 */
val pushListener = PushListener(pushListenerOptions)
/**
 * Kept so registerPush can apply the flag again after a successful registration.
 */
var disableNotification = false;

fun disablePostNotificationInForeground(disable: Boolean) {
	console.log("Push | disablePostNotificationInForeground",disable);
	disableNotification = disable;
	Push.disablePostNotificationInForeground(disableNotification);
}
fun registerPush(SDKAppID:Number,appKey:String,onSuccess: (data: String) -> Unit,onError: ((errCode:Number,errMsg:String) -> Unit)?) {
	// Validation failures are reported only through onError, if given, and the function returns
	// without calling the SDK.
	if(numberEquals(SDKAppID, 0)) {
		if(onError != null) {
			onError(9010001,"Invalid SDKAppID");
		}
		return;
	} else if(appKey == "") {
		if(onError != null) {
			onError(9010002,"Invalid appKey");
		}
		return;
	}
	val options = PushCallbackOptions("registerPush",fun(data:Any?) {
		// Reapplies the stored flag once registration succeeds, so a value set before registration
		// still takes effect.
		Push.disablePostNotificationInForeground(disableNotification);
		onSuccess(data as String)
	},fun(errCode:Number,errMsg:String) {
		if(onError != null) {
			onError(errCode,errMsg);
		}
	});

	Push.registerPush(context,SDKAppID.toInt(),appKey,PushCallback(options));
}
// 设置设备唯一标识
fun setRegistrationID(registrationID:String ,onSuccess: () -> Unit) {
	val options = PushCallbackOptions("setRegistrationID",fun (data:Any?){
		onSuccess();
	},fun(errCode:Number,errMsg:String) {
	});
	Push.setRegistrationID(registrationID,PushCallback(options));
}
fun getRegistrationID(onSuccess: (registrationID:String)->Unit) {
	val options = PushCallbackOptions("getRegistrationID",fun(data:Any?) {
		onSuccess(data as String);
	},fun(errCode:Number,errMsg:String) {
	});
	Push.getRegistrationID(PushCallback(options));
}
// 反注册本设备推送账号
fun unRegisterPush(onSuccess: () -> Unit,onError: ((errCode:Number,errMsg:String) -> Unit)?) {
	val options = PushCallbackOptions("unRegisterPush",fun(data:Any?){
		onSuccess();
	},fun(errCode:Number,errMsg:String) {
		if(onError != null) {
			onError(errCode,errMsg);
		}
	});

	Push.unRegisterPush(PushCallback(options));
}
// 创建 Android 8.0 以上必须要设置通道 ID
fun createNotificationChannel(options:Any,onSuccess:  (extInfo:String) -> Unit) {
	val callbackOptions = PushCallbackOptions("createNotificationChannel",fun(data:Any?){
		onSuccess(data as String);
	},fun(errCode:Number,errMsg:String) {
	});
	// The options object is sent to the SDK as a JSON string through the experimental-API entry
	// point.
	Push.callExperimentalAPI("createNotificationChannel",JSON.stringify(options),PushCallback(callbackOptions));
}
fun getNotificationExtInfo(onSuccess: (extInfo:String) -> Unit) {
	val options = PushCallbackOptions("getNotificationExtInfo",fun(data:Any?){
		onSuccess(data as String);
	},fun(errCode:Number,errMsg:String) {
	});
	Push.callExperimentalAPI("getNotificationExtInfo",null,PushCallback(options));
}

fun addPushListener(eventName: String,listener: (res:Any) -> Unit){
	// The native listener is attached only when the first event name is added; removePushListener
	// detaches it once the last name is removed.
	if(listenerMap.size == 0) {
		Push.addPushListener(pushListener);
	}
	
	// The new listener goes first and earlier ones are appended after it, so the newest runs
	// first. For example, adding A then B stores [B, A]. Adding the same function twice stores it
	// twice.
	val array = _uA(listener);
	val list = listenerMap.get(eventName);
	if (list != null) {
		list.forEach(action = fun(item){
			array.push(item);
		})
	}
	listenerMap.set(eventName,array);
}
fun removePushListener(eventName: String,listener: ((res:Any) -> Unit)?){
	// A given listener is removed alone; the name goes with no listener given or none left.
	val list = listenerMap.get(eventName);
	if(listener != null) {
		list?.remove(listener);
	}
	// If the name had no list, a given listener leaves the map unchanged, because a null size
	// never equals 0.
	if(listener == null || list?.size == 0) {
		listenerMap.delete(eventName);
	}
	// Runs after every removal, so the native listener is also detached when the map was already
	// empty.
	if(listenerMap.size == 0) {
		Push.removePushListener(pushListener);
	}
}

// ///////////////////////////
// 供 JS 层调用的方法 ////
// ///////////////////////////
fun disablePostNotificationInForegroundByJs(disable: Boolean):Unit{
	return disablePostNotificationInForeground(disable);
}
fun registerPushByJs(SDKAppID:Number,appKey:String,onSuccess:UTSCallback,onError:UTSCallback?):Unit{  
	// The wrapper is cached in fnJS, so the same UTSCallback maps to the same function object on
	// every call.
	return registerPush(SDKAppID, appKey, (if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun (data: String) {
			onSuccess.invoke(data)
		}
		onSuccess.fnJS
	}) as (data: String) -> Unit, if (onError != null) (if (onError.fnJS != null) onError.fnJS else {
		onError.fnJS = fun(errCode:Number,errMsg:String) {
			onError.invoke(errCode,errMsg);
		}
		onError.fnJS
	}) as (errCode: Number, errMsg: String) -> Unit else null);
}
// 设置设备唯一标识
fun setRegistrationIDByJs(registrationID:String,onSuccess:UTSCallback):Unit{
	return setRegistrationID(registrationID, (if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun () {
			onSuccess.invoke()
		}
		onSuccess.fnJS
	}) as () -> Unit)
}
fun getRegistrationIDByJs(onSuccess:UTSCallback):Unit{
	return getRegistrationID((if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun (registrationID:String) {
			onSuccess.invoke(registrationID)
		}
		onSuccess.fnJS
	}) as (registrationID: String) -> Unit)
}
// 反注册本设备推送账号
fun unRegisterPushByJs(onSuccess:UTSCallback,onError:UTSCallback?):Unit{
	return unRegisterPush((if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun () {
			onSuccess.invoke()
		}
		onSuccess.fnJS
	}) as () -> Unit, if (onError != null) (if (onError.fnJS != null) onError.fnJS else {
		onError.fnJS = fun(errCode:Number,errMsg:String) {
			onError.invoke(errCode,errMsg);
		}
		onError.fnJS
	}) as (errCode: Number, errMsg: String) -> Unit else null)
}
// 创建 Android 8.0 以上必须要设置通道 ID
fun createNotificationChannelByJs(options:Any,onSuccess: UTSCallback):Unit{
	return createNotificationChannel(options = options, (if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun (extInfo:String) {
			onSuccess.invoke(extInfo);
		}
		onSuccess.fnJS
	}) as (extInfo: String) -> Unit)
}
fun getNotificationExtInfoByJs(onSuccess: UTSCallback):Unit{
	return getNotificationExtInfo((if (onSuccess.fnJS != null) onSuccess.fnJS else {
		onSuccess.fnJS = fun (extInfo:String) {
			onSuccess.invoke(extInfo);
		}
		onSuccess.fnJS
	}) as (extInfo: String) -> Unit)
}
fun addPushListenerByJs(eventName: String,listener: UTSCallback):Unit{
	// Reusing the cached fnJS wrapper means removePushListenerByJs later passes the same function
	// object stored here, which removePushListener needs in order to remove it.
	return addPushListener(eventName, (if (listener.fnJS != null) listener.fnJS else {
		listener.fnJS = fun (res:Any) {
			listener.invoke(res);
		}
		listener.fnJS
	}) as (res: Any) -> Unit)
}
fun removePushListenerByJs(eventName: String,listener: UTSCallback?):Unit{
	// A null UTSCallback becomes a null listener, which removes every listener for the event name.
	return removePushListener(eventName, if (listener != null) (if (listener.fnJS != null) listener.fnJS else {
		listener.fnJS = fun(res:Any) {
			listener.invoke(res);
		}
		listener.fnJS
	}) as (res: Any) -> Unit else null)
}
