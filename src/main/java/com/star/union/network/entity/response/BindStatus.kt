/*
 * Holds a single flag for whether an identity is bound, which stays false unless set.
 */
package com.star.union.network.entity.response

class BindStatus {
    //判断是否绑定(true为已绑定，false为未绑定)
    var is_bind: Boolean = false
}
