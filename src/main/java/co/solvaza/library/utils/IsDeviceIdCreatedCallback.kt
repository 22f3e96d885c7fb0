/*
 * Tells the wrapped callback whether a Firestore query returned any documents: true for one or
 * more, false for none.
 */
package co.solvaza.library.utils

import com.google.firebase.firestore.QuerySnapshot

internal class IsDeviceIdCreatedCallback(
    private val callback: (Boolean) -> Unit
) : (QuerySnapshot) -> Unit {
    override fun invoke(snapshot: QuerySnapshot) {
        callback(!snapshot.isEmpty)
    }
}
