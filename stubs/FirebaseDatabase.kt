// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: the database is
// the JSON tree in database.json, in the folder that the system property firebase.data names
// (by default the sample in stubs/data). Only the members that the app calls.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

/** The folder that holds database.json and the storage objects. */
fun firebaseDataFolder() = File(System.getProperty("firebase.data", "stubs/data"))

class FirebaseDatabase private constructor() {
    fun getReference(path: String) = DatabaseReference(path)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseDatabase()
    }
}

class DatabaseReference internal constructor(private val path: String) {
    private val listeners = mutableSetOf<ValueEventListener>()

    fun child(pathString: String) = DatabaseReference("$path/$pathString")

    /** Delivers the value at this path, read once, to the listener on the main thread if still added. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        listeners += listener
        Handler(Looper.getMainLooper()).post {
            if (listener !in listeners) return@post
            val value = try {
                path.split('/').filter { it.isNotEmpty() }.fold<String, Any?>(
                    JSONObject(File(firebaseDataFolder(), "database.json").readText())
                ) { node, key -> (node as? JSONObject)?.opt(key) }
            } catch (e: Exception) {
                return@post listener.onCancelled(DatabaseError("Can't read $path: $e"))
            }
            listener.onDataChange(DataSnapshot(value.takeIf { it != JSONObject.NULL }))
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        listeners -= listener
    }
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot internal constructor(private val value: Any?) {
    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}

class DatabaseError internal constructor(val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
