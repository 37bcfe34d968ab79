/*
 * Stand-in for io.dcloud.uts, the uni-app UTS runtime that hosts the plugin on Android. No registry
 * serves it, so this holds only the members that the plugin calls, doing their work in plain Kotlin.
 */
package io.dcloud.uts

import android.content.Context
import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject

/** An app's object literal reaches a plugin as a subclass of this, with its keys as properties. */
open class UTSJSONObject {
	override fun toString() = JSON.stringify(this)
}

object JSON {
	/** Writes a value as JSON, as a script's JSON.stringify does: an object's properties become its keys. */
	fun stringify(value: Any?): String = JSONArray().put(toJSON(value)).toString().removeSurrounding("[", "]")

	private fun toJSON(value: Any?): Any? = when (value) {
		null -> JSONObject.NULL
		is String, is Number, is Boolean -> value
		else -> JSONObject().also { json ->
			var type: Class<*>? = value.javaClass
			while (type != null && type != Any::class.java) {
				for (field in type.declaredFields) {
					if (Modifier.isStatic(field.modifiers) || field.isSynthetic || '$' in field.name) continue
					field.isAccessible = true
					json.put(field.name, toJSON(field.get(value)))
				}
				type = type.superclass
			}
		}
	}
}

/** A script's Map, keeping its insertion order. */
open class Map<K, V> {
	private val entries = LinkedHashMap<K, V>()
	val size: Int get() = entries.size
	fun get(key: K): V? = entries[key]
	fun set(key: K, value: V): Map<K, V> {
		entries[key] = value
		return this
	}
	fun delete(key: K): Boolean = entries.remove(key) != null
}

/** A script's array. */
open class UTSArray<T> : ArrayList<T>() {
	fun push(vararg items: T): Number {
		addAll(items)
		return size
	}
	fun forEach(action: (T) -> Unit) {
		for (item in this) action(item)
	}
}

/** An array literal. */
fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A script function handed to the plugin; fnJS caches the plugin's Kotlin wrapper of it. */
abstract class UTSCallback {
	var fnJS: Any? = null
	abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
	/** The running application's context, as the runtime hands it to a plugin. */
	fun getAppContext(): Context? =
		Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
}

object console {
	fun log(vararg args: Any?) = println(args.joinToString(" "))
	fun warn(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

/** A script's == on numbers, whatever their Kotlin types. */
fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()
