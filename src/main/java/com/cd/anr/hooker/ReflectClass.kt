package com.cd.anr.hooker

import com.tencent.matrix.util.MatrixLog
import com.tencent.matrix.util.ReflectUtils
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * A class looked up by name with the methods and fields the caller names: a null entry is looked
 * up (the first declared method of that name; the field in the class or its superclasses), made
 * accessible. isOk() is true when the class and every named member were found.
 */
class ReflectClass(className: String, methods: Map<String, Method?>, fields: Map<String, Field?>) {
    private val clazz: Class<*>? = try {
        Class.forName(className)
    } catch (e: Throwable) {
        MatrixLog.i(TAG, "ReflectClass --> $className not found")
        null
    }
    private val methodMap = methods.mapValues { (name, method) ->
        method ?: clazz?.declaredMethods?.firstOrNull { it.name == name }?.apply { isAccessible = true }
    }
    private val fieldMap = fields.mapValues { (name, field) -> field ?: ReflectUtils.getField(clazz, name) }

    fun isOk(): Boolean = clazz != null && methodMap.values.all { it != null } && fieldMap.values.all { it != null }

    fun getMethod(name: String): Method? = methodMap[name]

    /** The named method called on obj; null when obj is null or the call fails. */
    fun invokeMethod(name: String, obj: Any?, vararg args: Any?): Any? {
        if (obj == null) {
            return null
        }
        return try {
            methodMap[name]?.invoke(obj, *args)
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "invokeMethod --> $name error : $e")
            null
        }
    }

    fun getFieldData(name: String, obj: Any?): Any? {
        return try {
            fieldMap[name]?.get(obj)
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "getFieldData --> $name error : $e")
            null
        }
    }

    private companion object {
        const val TAG = "Matrix.ReflectClass"
    }
}
