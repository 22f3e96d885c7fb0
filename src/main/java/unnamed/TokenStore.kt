package unnamed

import com.solrilin.ai.writer.models.getToken

/**
 * Bearer token of the AI server: a JWT signed with the secret of the remote config's jwtParam,
 * made anew for every request so that it never expires in use.
 */
class TokenStore private constructor() {
    fun webToken(): String = AppRemoteConfig.jwtParam?.getToken()?.toString() ?: ""

    companion object {
        val instance: TokenStore by lazy { TokenStore() }
    }
}
