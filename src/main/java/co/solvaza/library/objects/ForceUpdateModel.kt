/*
 * Holds update-prompt settings parsed from JSON through the shared Gson setup; the type field
 * defaults to "to", since "TO" is lowercased.
 */
package co.solvaza.library.objects

import androidx.annotation.Keep
import co.solvaza.library.extension.createGson

@Keep
data class ForceUpdateModel (
    var isShowPopup: Boolean = false,
    var isForceUpdate: Boolean = false,
    var isRequire: Boolean = false,
    var type: String = "TO".lowercase(),
    var version: Int = 1,
    var endVersion: Int = 1,
    var url: String = "https://play.google.com"
) {
    companion object {
        /**
         * Malformed JSON is not caught here, so the parse exception reaches the caller.
         */
        fun fromJson2(json: String): ForceUpdateModel {
            return createGson().fromJson(json, ForceUpdateModel::class.java)
        }
    }
}
