/*
 * Runs two checks under Robolectric. The first checks that JwtParam.getToken gives a token signed
 * with HMAC-SHA256 over its own header and payload, carrying the token claim and an expiry ten
 * minutes ahead. The second checks that a layout inflates through its generated binding with the
 * theme's text color, and that pinned resource, style and attribute names resolve under the app's
 * package.
 */
package com.solrilin.ai.writer

import android.app.Application
import android.util.Base64
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.solrilin.ai.writer.databinding.ItemHistoryCategoryBinding
import com.solrilin.ai.writer.models.JwtParam
import com.solrilin.ai.writer.models.getToken
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BuildSliceTest {
    /**
     * Token parts are base64url with no padding and no line breaks, so the expected signature is
     * encoded with the same flags and compared as a string.
     */
    private val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

    @Test
    fun jwtIsSignedWithTheSecretAndExpiresAfterTimeExpMinutes() {
        val now = System.currentTimeMillis() / 1000
        // A token with fewer than three dot-separated parts makes this destructuring throw; any
        // parts past the third are ignored.
        val (header, payload, signature) = JwtParam("s3cret", "abc", 10, null).getToken().toString().split(".")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("s3cret".toByteArray(), "HmacSHA256")) }
        // The signature is recomputed over header.payload with the same secret, so a different key
        // or signed text gives a mismatch.
        assertEquals(Base64.encodeToString(mac.doFinal("$header.$payload".toByteArray()), flags), signature)
        val claims = JSONObject(String(Base64.decode(payload, flags)))
        assertEquals("abc", claims.getString("token"))
        // Ten minutes is 600 seconds. The range allows one second either way for the clock ticking
        // between now and the making of the token.
        assertTrue(claims.getLong("exp") - now in 599..601)
    }

    @Test
    fun layoutInflatesThroughItsBindingAndPinnedIdsResolve() {
        val app = RuntimeEnvironment.getApplication()
        // The themed wrapper lets attributes that the layout takes from the app theme resolve,
        // such as the title's text color checked next.
        val themed = ContextThemeWrapper(app, R.style.Theme_App)
        val binding = ItemHistoryCategoryBinding.inflate(LayoutInflater.from(themed))
        assertEquals(app.getColor(R.color.color_text), binding.tvTitle.currentTextColor)

        val res = app.resources
        // Full names pin both the package and each resource name, so renaming either one fails
        // these lines.
        assertEquals("com.solrilin.ai.writer:layout/item_history_category", res.getResourceName(R.layout.item_history_category))
        assertEquals("com.solrilin.ai.writer:id/tv_title", res.getResourceName(R.id.tv_title))
        assertEquals("com.solrilin.ai.writer:style/Theme.App", res.getResourceName(R.style.Theme_App))
        assertEquals("com.solrilin.ai.writer:attr/ratioWidth", res.getResourceName(R.attr.ratioWidth))
        assertEquals("AI Writer", app.getString(R.string.app_name))
    }
}
