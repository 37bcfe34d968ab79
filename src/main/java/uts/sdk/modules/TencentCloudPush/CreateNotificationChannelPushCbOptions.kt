/*
 * Names a callback shape that takes a Number and a String and returns nothing.
 */
package uts.sdk.modules.TencentCloudPush

typealias CreateNotificationChannelPushCbOptions = (Number, String) -> Unit
