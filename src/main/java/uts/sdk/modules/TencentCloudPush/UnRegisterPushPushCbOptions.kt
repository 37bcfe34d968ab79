/*
 * Alias for a function that takes a Number and a String and returns Unit.
 */
package uts.sdk.modules.TencentCloudPush

typealias UnRegisterPushPushCbOptions = (Number, String) -> Unit
