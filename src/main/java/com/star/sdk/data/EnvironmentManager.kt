package com.star.sdk.data

import com.star.union.network.Constants

/**
 * The web module's environment (0 Beta, 1 Release, 2 production, 3 advance) and the open-gateway
 * bases its calls go to: the loaded client config's, else the built-in ones of the environment.
 */
object EnvironmentManager {
    private var environmentType = 2

    fun setEnvironment(type: Int) {
        environmentType = type
    }

    fun getEnvironmentType() = environmentType

    fun openGatewayBaseUrls(): Array<String> =
        (if (ClientConfigStore.isLoaded()) ClientConfigStore.clientConfig().open_gateway else null)
            ?: when (environmentType) {
                0 -> arrayOf(Constants.BETA_OPEN_GATEWAY_BASE)
                1 -> arrayOf(Constants.RELEASE_OPEN_GATEWAY_BASE)
                3 -> arrayOf(Constants.ADVANCE_OPEN_GATEWAY_BASE)
                else -> Constants.FORMAL_OPEN_GATEWAY_BASES
            }

    fun getBaseUrl() = openGatewayBaseUrls()[0]

    /** The second gateway, on the other domain, that takes a request the first could not reach. */
    fun getProxyHost() = openGatewayBaseUrls().getOrNull(1)
}
