package unnamed

import com.solrilin.ai.writer.models.getBaseUrl

object ServerConfig {
    /**
     * The AI server's address comes from the remote config (key jwtParam); without it the request
     * goes nowhere but this machine.
     */
    fun baseUrl(): String = AppRemoteConfig.jwtParam?.getBaseUrl(DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL

    private const val DEFAULT_BASE_URL = "http://localhost/"
}
