// Stand-in for the Firebase Storage SDK, which no registry here serves: each object is a file in
// the folder of the database stand-in (system property firebase.data). Only the members that the
// app calls; downloads are real play-services Tasks, delivered on the main thread.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.firebaseDataFolder
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

class FirebaseStorage private constructor() {
    fun getReference(location: String) = StorageReference(location)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference internal constructor(private val path: String) {
    /** Fails when the object is missing or larger than maxDownloadSizeBytes. */
    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> = Tasks.call(Callable {
        val file = File(firebaseDataFolder(), path)
        if (file.length() > maxDownloadSizeBytes) {
            throw IOException("$path is larger than $maxDownloadSizeBytes bytes")
        }
        file.readBytes()
    })
}
