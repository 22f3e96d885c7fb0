/*
 * Records a user id in Firestore at most once per install, guarded by a stored flag. It uses the
 * named database or the default one, reads the userId subcollection under users/device_id, and
 * hands the result to a chain of callbacks. The chain receives the collection, the id and the
 * preference store.
 */
package co.solvaza.library.utils

import android.content.Context
import co.solvaza.library.managers.BaseSharePreference
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Saves the user id once per install under device_id/<userId> in the given Firestore database.
 */
class FireStoreDb {
    fun saveUserId(dbId: String?, userId: String, context: Context) {
        val preference = BaseSharePreference(context)
        // A set device_id_saved flag returns before any Firestore access.
        if (preference.getData("device_id_saved", false)) return
        // A null dbId uses the default Firestore instance.
        val collection = (dbId?.let { FirebaseFirestore.getInstance(it) } ?: FirebaseFirestore.getInstance())
            .collection("users")
        collection.document("device_id").collection(userId).get()
            .addOnSuccessListener { IsDeviceIdCreatedCallback(IsDeviceCreatedCallback(SaveDeviceIdCallback(collection, userId, preference)))(it) }
    }

    companion object {
        val instance = FireStoreDb()
    }
}
