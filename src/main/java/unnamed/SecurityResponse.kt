package unnamed

import androidx.annotation.Keep
import co.solvaza.library.security.SecurityType

/**
 * The remote security config: the allowed signature hashes (encrypted, Base64) and what to do
 * when none matches.
 */
@Keep
class SecurityResponse(
    val isEnabled: Boolean = false,
    val signatures: List<String> = emptyList(),
    val action: String = "",
    val title: String? = null,
    val message: String? = null
)

class SecurityResult(val type: SecurityType, val title: String = "", val content: String = "")
