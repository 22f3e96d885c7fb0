/*
 * Checks the installed app's signing certificates against a JSON response whose hash list is
 * AES-encrypted and Base64-encoded. checkSecurity drives the flow: parseResponse reads the
 * response, getSignatureHashes hashes the local certificates, and decrypt takes its key from the
 * first 16 and its IV from the last 16 characters of keyRaw. The result goes to
 * BaseApplication.instance.liveDataResultSecurity.
 */
package co.solvaza.library.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import co.solvaza.library.common.R
import co.solvaza.library.managers.BaseEventTrackingManager
import co.solvaza.library.views.BaseApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import unnamed.InstallReferrer
import unnamed.SecurityResponse
import unnamed.SecurityResult

class SecurityChecker(
    val context: Context,
    val keyRaw: String,
) {
    val algorithm = "AES"
    val transformation = "AES/CBC/PKCS7Padding"
    val digestAlgorithm = "SHA"

    /**
     * Compares the app's signing certificate hashes with the decrypted hashes from the response
     * and posts the resulting action.
     */
    fun checkSecurity(rawValue: String) {
        // Nothing is posted when parsing fails or isEnabled is false.
        parseResponse(rawValue)?.takeIf { it.isEnabled }?.apply {
            val packageName = context.packageName
            val currentSignatures = getSignatureHashes(packageName)
            // A failed decryption gives null, which never equals a local hash.
            val decryptedResponse = signatures.map { decrypt(Base64.decode(it, Base64.DEFAULT)) }
            var foundValidSignature: String? = null
            // Matching ignores case and stops at the first local hash found among the decrypted
            // ones.
            for (signatureHash in currentSignatures) {
                val isValidSignature = decryptedResponse.any { decryptedHash ->
                    decryptedHash?.lowercase(Locale.ROOT) == signatureHash.lowercase(Locale.ROOT)
                }
                if (isValidSignature) {
                    foundValidSignature = signatureHash
                    break
                }
            }
            // On a match, the install referrer, if any, becomes the tracking user id, NO_ACTION is
            // posted and the method returns. The action branch below runs only when nothing
            // matched, including when no local hashes were read.
            if (foundValidSignature != null) {
                val installRef = InstallReferrer.getReferrer(context)
                if (installRef!=null) {
                    BaseEventTrackingManager.instance?.setUserId(installRef)
                }
                BaseApplication.instance.liveDataResultSecurity.postValue(SecurityResult(SecurityType.NO_ACTION))
                return
            }
            // If fromString throws, NO_ACTION is still posted with the title and message.
            val result = try {
                SecurityType.fromString(action.lowercase(Locale.ROOT))
            } catch (e: Exception) {
                e.printStackTrace()
                SecurityType.NO_ACTION
            }
            BaseApplication.instance.liveDataResultSecurity.postValue(
                SecurityResult(
                    result,
                    title ?: context.getString(R.string.string_warning),
                    message ?: context.getString(R.string.string_content_update)
                )
            )
        }
    }

    /**
     * Any failure, such as bad padding or malformed cipher text, is printed and returned as null.
     */
    fun decrypt(cipherText: ByteArray): String? = try {
        val cipher = Cipher.getInstance(transformation)
        val keySpec = createKeySpec(getKey())
        cipher.init(
            Cipher.DECRYPT_MODE,
            keySpec,
            IvParameterSpec(getIv().toByteArray(StandardCharsets.UTF_8))
        )
        String(cipher.doFinal(cipherText), StandardCharsets.UTF_8)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    fun getSignatureHashes(packageName: String): List<String> = try {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNING_CERTIFICATES
            )
            val signingInfo = packageInfo.signingInfo!!
            // On API 28 and later, a single signer yields its certificate history, so previously
            // rotated certificates also match.
            if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                signingInfo.signingCertificateHistory
            }
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        }

        // Base64.DEFAULT ends the encoding with a line break, and trim removes it so the string
        // can equal a decrypted hash. Any exception, such as an unknown package, gives an empty
        // list.
        signatures!!.map { signature ->
            MessageDigest
                .getInstance(digestAlgorithm)
                .run {
                    update(signature.toByteArray())
                    String(Base64.encode(digest(), Base64.DEFAULT), StandardCharsets.UTF_8).trim()
                }
        }
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * For a 32-character keyRaw this is substring(16, 32). With fewer than 16 characters,
     * substring throws and the fallback is used.
     */
    fun getIv(): String = try {
        keyRaw.substring(keyRaw.length - 16, keyRaw.length)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    fun getKey(): String = try {
        keyRaw.substring(0, 16)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /**
     * Sixteen ASCII characters become 16 UTF-8 bytes, an AES-128 key.
     */
    fun createKeySpec(key16: String): SecretKeySpec? =
        try {
            SecretKeySpec(key16.toByteArray(StandardCharsets.UTF_8), algorithm)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Malformed JSON throws and is caught, so callers get null.
     */
    fun parseResponse(data: String?): SecurityResponse? =
        try {
            Gson().fromJson(data, object : TypeToken<SecurityResponse>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
