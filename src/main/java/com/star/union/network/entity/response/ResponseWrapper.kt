/*
 * Generic envelope holding a code, a message, a payload of type T and extra info. msg, getObject
 * and setObject are aliases over message and data, so each pair shares one value.
 */
package com.star.union.network.entity.response

//后台返回自定义JSON
class ResponseWrapper<T> {
    var code = 0
    var message: String? = null
    var data: T? = null
    var info: String? = null
    var serverUrl:String? = null
    var msg: String?
        get()= message
    set(value){
        message = value
    }
    fun getObject(): T? {
        return data
    }
    fun setObject(`object`: T?) {
        this.data = `object`
    }
}
