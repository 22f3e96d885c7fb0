/*
 * Builds an HS256 JSON Web Token string. The init block encodes the fixed header first, then the
 * public constructor fills the payload with a token and an exp value and signs header.payload with
 * HMAC-SHA256. toString joins the three base64url parts with dots, re-encoding the same payload
 * that was signed.
 */
package com.solrilin.ai.writer.models

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.logging.Level
import java.util.logging.Logger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONException
import org.json.JSONObject

/**
 * The private constructor only sets up the header; the public constructor always delegates to it
 * first.
 */
class JWebToken private constructor() {
    companion object {
        private const val JWT_HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}"
        private fun encode(obj: JSONObject): String {
            return encode(obj.toString().toByteArray(StandardCharsets.UTF_8))
        }

        // Base64url without padding or line breaks, as JWT requires
        private fun encode(bytes: ByteArray): String {
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
    }

    private var encodedHeader: String? = null
    private var signature: String? = null
    private var payload: JSONObject = JSONObject()

    init {
        try {
            encodedHeader = encode(JSONObject(JWT_HEADER))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    constructor(secret: String, token: String?, expires: Long) : this() {
        try {
            payload.put("token", token)
            payload.put("exp", expires)
            // The header is already set here, so it is covered by the signature; if signing fails,
            // signature stays null and toString emits "null" as the third part.
            signature = hmacSha256("$encodedHeader.${encode(payload)}", secret)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The UTF-8 bytes of the secret are used directly as the HMAC key, and the raw MAC bytes are
     * then base64url-encoded.
     */
    private fun hmacSha256(data: String, secret: String): String? {
        try {
            val hash = secret.toByteArray(StandardCharsets.UTF_8)
            val sha256Hmac = Mac.getInstance("HmacSHA256")
            val secretKey = SecretKeySpec(hash, "HmacSHA256")
            sha256Hmac.init(secretKey)
            val signedBytes = sha256Hmac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
            return encode(signedBytes)
        } catch (e: NoSuchAlgorithmException) {
            Logger.getLogger(JWebToken::class.java.name).log(Level.SEVERE, e.message, e)
        } catch (e: InvalidKeyException) {
            Logger.getLogger(JWebToken::class.java.name).log(Level.SEVERE, e.message, e)
        }
        return null
    }

    override fun toString(): String {
        return "$encodedHeader.${encode(payload)}.$signature"
    }

}
