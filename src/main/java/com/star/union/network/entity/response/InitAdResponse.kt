/*
 * Ad setup data: the platform app id and key plus a list of ad slots. The slots, plat_form_appId
 * and plat_form_appKey properties have no backing field of their own. They read and write ad_data,
 * platform_app_id and platform_app_key, so either spelling of a name reaches the same value.
 */
package com.star.union.network.entity.response

class InitAdResponse {
    var platform_app_id: String? = null
    var platform_app_key: String? = null
    var ad_data:List<Slot>? = null
    var slots: List<Slot>?
        get() {
        return ad_data
    }
        set(value) {
        ad_data = value
    }
    var plat_form_appId: String?
        get() {
            return platform_app_id
        }
        set(value) {
            platform_app_id = value
        }
    var plat_form_appKey: String?
        get() {
            return platform_app_key
        }
        set(value) {
            platform_app_key = value
        }

    /**
     * One ad placement; every field is a String, the reward amount included, so callers parse
     * numbers themselves.
     */
    class Slot {
        var ad_type: String? = null
        var ad_position: String? = null
        var ad_pango_lin_slot_id: String? = null
        var ad_games_slot_id: String? = null
        var ad_reward_amount: String? = null
        var ad_reward_name: String? = null

        /**
         * The string fields are wrapped in quotes, so a null shows as 'null', while ad_reward_name
         * is printed without quotes.
         */
        override fun toString(): String {
            return "Slot(ad_type='$ad_type', ad_position='$ad_position', ad_pango_lin_slot_id='$ad_pango_lin_slot_id', ad_games_slot_id='$ad_games_slot_id', ad_reward_amount='$ad_reward_amount', ad_reward_name=$ad_reward_name)"
        }
    }
}
