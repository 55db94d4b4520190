package com.melnevio.miniradio.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass


class SplashActivity : AppCompatActivity(){

    // Firebase storage instance of the app
    lateinit var storage: FirebaseStorage


    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_layout)

        // The title and description listeners are attached first, but nothing waits for them, so
        // MainActivity can open while radioTitlePass or radioDescriptionPass is still empty.
        getRadioData()

        // Get the Firebase storage instance of the app
        storage = FirebaseStorage.getInstance()

        val database = FirebaseDatabase.getInstance()
        val myURL = database.getReference("RadioURL").child("URL")


        // This listener stays attached until the URL node holds a value; it then starts MainActivity
        // once and removes itself.
        myURL.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.getValue(String::class.java)
                // getValue returns null if the node is missing: the splash then waits for a URL.
                radioUrlPass = value ?: return
                myURL.removeEventListener(this)
                Log.d("!!!---SUCCESS---!!!", "URL:$value")
                // startActivity is called from this background thread with baseContext; sleep(0)
                // adds no real delay before the redirect.
                object : Thread() {
                    override fun run() {
                        try {
                            sleep(0)

                            // Redirect to the main screen
                            val i = Intent(baseContext, MainActivity::class.java)
                            startActivity(i)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }.start()


            }

            // On failure nothing is navigated to, so the splash screen stays up.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * Attaches persistent listeners that copy the radio name and information nodes into the shared
     * config values whenever they change.
     */
    private fun getRadioData() {

        val database = FirebaseDatabase.getInstance()
        val myName = database.getReference("RadioName").child("Name")
        val myDescription = database.getReference("RadioInformation").child("Information")

        myName.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.getValue(String::class.java)
                radioTitlePass = value ?: ""
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })

        myDescription.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val value = dataSnapshot.getValue(String::class.java)
                radioDescriptionPass = value ?: ""

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.d("!!!---ERROR---!!!", "Failed to read value.", error.toException())
            }
        })
    }

}
