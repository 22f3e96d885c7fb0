/*
 * When a device ID does not yet exist, creates an empty document under device_id/<collectionName>.
 * In both cases it then sets the "device_id_saved" flag.
 */
package co.solvaza.library.utils

import co.solvaza.library.managers.BaseSharePreference
import com.google.firebase.firestore.CollectionReference

internal class SaveDeviceIdCallback(
    private val collectionReference: CollectionReference,
    private val collectionName: String,
    private val preference: BaseSharePreference
) : (Boolean) -> Unit {
    override fun invoke(isCreated: Boolean) {
        if (isCreated.not()) {
            val data: MutableMap<String, Any?> = LinkedHashMap()
            val mainDoc = collectionReference.document("device_id")
            // document() with no argument generates a new ID, so every call with isCreated false
            // adds another document.
            mainDoc.collection(collectionName).document().set(data)
        }

        preference.storeData("device_id_saved", true)
    }
}
