/*
 * Stand-in for Cloud Firestore (firebase-firestore is not served): the calls the library makes,
 * with documents kept as JSON files on this machine under the app's files/firestore/<database>/.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import java.io.File
import java.util.UUID

/**
 * Documents are Gson JSON files under the app's files directory, with no Firestore server; set
 * completes at once, and get yields only whether any exist.
 */
class FirebaseFirestore private constructor(private val root: File) {
    fun collection(path: String) = CollectionReference(File(root, path))

    companion object {
        fun getInstance(): FirebaseFirestore = getInstance("(default)")

        fun getInstance(database: String): FirebaseFirestore =
            FirebaseFirestore(File(FirebaseApp.getInstance().applicationContext.filesDir, "firestore/$database"))
    }
}

class CollectionReference internal constructor(private val dir: File) {
    fun document(id: String) = DocumentReference(File(dir, id))

    fun document() = document(UUID.randomUUID().toString())

    fun get(): Task<QuerySnapshot> =
        Tasks.forResult(QuerySnapshot(dir.listFiles { f -> f.name.endsWith(".json") }?.size ?: 0))
}

class DocumentReference internal constructor(private val path: File) {
    fun collection(name: String) = CollectionReference(File(path, name))

    fun set(data: Any): Task<Void?> {
        path.parentFile?.mkdirs()
        File(path.parentFile, path.name + ".json").writeText(Gson().toJson(data))
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(private val size: Int) {
    val isEmpty: Boolean get() = size == 0
}
