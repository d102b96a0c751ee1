/*
 * Looks up Class.getDeclaredFields, getDeclaredField and getDeclaredMethod through reflection and
 * invokes them instead of calling them directly, and copies declared field values between objects.
 */
package com.star.sdk.data

import java.lang.reflect.Field
import java.lang.reflect.Method

object ReflectionUtils {
    private fun getAllDeclaredFields(clz: Class<*>): Array<Field> {
        val getDeclaredFields = Class::class.java.getDeclaredMethod("getDeclaredFields")
        getDeclaredFields.isAccessible = true
        return getDeclaredFields.invoke(clz) as Array<Field>
    }

    fun copyFields(fromObj: Any, toObj: Any) {
        // Only fields declared by fromObj's own class are copied, not inherited ones. toObj must
        // be an instance of that class, or the assignment throws.
        for (field in getAllDeclaredFields(fromObj.javaClass)) {
            field.isAccessible = true
            field[toObj] = field[fromObj]
        }
    }

    fun getDeclaredField(clazz: Class<*>, fieldName: String): Field {
        val getDeclaredField = Class::class.java.getDeclaredMethod("getDeclaredField", String::class.java)
        getDeclaredField.isAccessible = true
        return getDeclaredField.invoke(clazz, fieldName) as Field
    }

    fun getDeclaredMethod(clazz: Class<*>, methodName: String, vararg params: Class<*>?): Method {
        // params is passed as one array argument, matching the Class[] parameter of
        // getDeclaredMethod.
        val getDeclaredMethod = Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, params.javaClass)
        getDeclaredMethod.isAccessible = true
        return getDeclaredMethod.invoke(clazz, methodName, params) as Method
    }
}
