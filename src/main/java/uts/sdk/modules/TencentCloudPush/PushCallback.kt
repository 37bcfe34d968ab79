/*
 * Bridges TIMPushCallback results to the optional success and fail functions taken from
 * PushCallbackOptions, and logs each success under its API name.
 */
package uts.sdk.modules.TencentCloudPush

import com.tencent.qcloud.tim.push.TIMPushCallback
import io.dcloud.uts.console

open class PushCallback : TIMPushCallback<Any>{
	constructor(options: PushCallbackOptions) : super() {
		this.apiName = options.apiName
		this.success = options.success
		this.fail = options.fail
	}
	private var apiName : String
	private var success : ((data: Any) -> Unit)?
	private var fail : ((errCode: Number, errMsg: String) -> Unit)?
	override fun onSuccess (data: Any?) {
		console.log(LOG_PREFIX + " "+this.apiName + " ok, data:",data);
		// A null result reaches success as an empty string, so success never receives null.
		if(data == null){
			this.success?.invoke("");
		}else{
			this.success?.invoke(data);
		}
	}

	override fun onError (errCode: Int, errMsg: String, data: Any?) {
		// Only the code and message reach fail, the data argument is dropped, and no error is
		// logged.
		this.fail?.invoke(errCode, errMsg);
	}
}
