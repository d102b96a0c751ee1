/*
 * The body of a login QR code authorisation: the scanned code's scan number, authorised for the
 * game account (and role) the game names.
 */
package com.star.union.network.entity.request

class QrAuthorizerRq(
    var app_id: Int,
    var game_id: Int,
    var game_account_id: String?,
    var nick_name: String?,
    var role_id: String?,
    var scan_no: String?,
)
