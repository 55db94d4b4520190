/*
 * Shows one radio stream's title, description and downloaded image, and drives playback by sending
 * action intents to MusicService, started as a foreground service. songList holds a single Song
 * built from config values. startSong hands that list and index 0 to the service, while the other
 * controls send only an action string through sendIntent. radioIsPlaying mirrors the play button
 * locally and is never read back from the service. Stopping shows an interstitial ad if admobSetUp
 * has loaded one, and destroying the activity always sends a stop action.
 */
package com.melnevio.miniradio.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.storage.FirebaseStorage
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.imageUrl
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass
import com.melnevio.miniradio.supporting.MusicService
import com.melnevio.miniradio.supporting.PARAM_PLAY_INDEX
import com.melnevio.miniradio.supporting.PARAM_SONG_LIST
import com.melnevio.miniradio.supporting.Song
import com.makeramen.roundedimageview.RoundedImageView

class MainActivity : AppCompatActivity() {

    /**
     * Assigned only in admobSetUp; loadAds reads it, so admobSetUp must run before the first stop
     * click or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * After onCreate it holds exactly one Song, which index 0 in startSong and goToIndex refers
     * to.
     */
    val songList = ArrayList<Song>()
    /**
     * Null only until onCreate sets it; the click handler compares with == true, so null would
     * count as not playing.
     */
    var radioIsPlaying: Boolean? = null
    lateinit var storage: FirebaseStorage


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The popup gets the station title and description; darkstatusbar false keeps PopUpWindow
        // from switching to light status bar icons.
        findViewById<ImageButton>(R.id.socialButton).setOnClickListener {
            val intent = Intent(this, PopUpWindow::class.java)
            intent.putExtra("popuptitle", radioTitlePass)
            intent.putExtra("popuptext", radioDescriptionPass)
            intent.putExtra("darkstatusbar", false)
            startActivity(intent)
        }

        admobSetUp()

        radioIsPlaying = false

        songList.add(Song(radioUrlPass, imageUrl, radioTitlePass))

        val radioTitle = findViewById<TextView>(R.id.textTitle)
        radioTitle.setText(radioTitlePass)

        val radioDescription = findViewById<TextView>(R.id.textInfo)
        radioDescription.setText(radioDescriptionPass)

        // Must be assigned before downloadImageFromStorage, which reads it.
        storage = FirebaseStorage.getInstance()

        downloadImageFromStorage()

        findViewById<ImageButton>(R.id.buttonPlay).setOnClickListener(View.OnClickListener {

            // The flag and icon flip at once on each tap, without waiting for the service to
            // confirm the change.
            if (radioIsPlaying == true) {
                radioIsPlaying = false
                //Stop the stream

                sendIntent("NOTIFY_STOP")
                findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_play)

                // The ad is only tried on the stop path, never on play.
                loadAds()
            } else {
                //If the stream was stopped, play the stream
                radioIsPlaying = true

                findViewById<ImageButton>(R.id.buttonPlay).setImageResource(R.drawable.ic_pause)
                startSong()

            }
        })



        // The radio item returns true so it shows as selected without doing anything; news opens
        // BlogActivity; any other id returns false and stays unselected.
        findViewById<BottomNavigationView>(R.id.bottom_navigation)
            .setOnNavigationItemSelectedListener { menuItem ->
                if (menuItem.itemId == R.id.radioOption) {

                    // Respond to navigation item 1 click
                    true
                } else if (menuItem.itemId == R.id.newsOption) {
                    // Respond to navigation item 2 click
                    val intent = Intent(this, BlogActivity::class.java)
                    startActivity(intent)
                    true
                } else false
            }



    }


    /**
     * Only this path sends the song list and start index; every other action relies on the service
     * already holding them.
     */
    fun startSong() {
        val startServiceIntent = Intent(this, MusicService::class.java)
        startServiceIntent.putExtra(PARAM_SONG_LIST, songList)
        startServiceIntent.putExtra(PARAM_PLAY_INDEX, 0)
        startServiceIntent.setAction("START_SERVICE")
        ContextCompat.startForegroundService(this, startServiceIntent)
    }

    /**
     * The View parameter gives the signature an XML onClick handler needs; the view itself is not
     * used.
     */
    fun nextSong(view: View) {
        sendIntent("NOTIFY_NEXT")
    }

    fun prevSong(view: View) {
        sendIntent("NOTIFY_PREVIOUS")
    }

    fun goToIndex(view: View) {
        val goToIndexServiceIntent = Intent(this, MusicService::class.java)
        goToIndexServiceIntent.setAction("NOTIFY_GO_TO_INDEX")
        goToIndexServiceIntent.putExtra(PARAM_PLAY_INDEX, 0)
        ContextCompat.startForegroundService(this, goToIndexServiceIntent)
    }

    fun stopSong(view: View) {
        sendIntent("NOTIFY_STOP")
    }




    /**
     * The intent carries only the action string and no extras, so the service must tell commands
     * apart by action alone.
     */
    fun sendIntent(action: String) {
        val serviceIntent = Intent(this, MusicService::class.java)
        serviceIntent.setAction(action)
        ContextCompat.startForegroundService(this, serviceIntent)
    }

    fun disconnectService() {
        sendIntent("NOTIFY_STOP")
    }

    /**
     * Any destruction of the activity sends a stop, so playback does not outlive it.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnectService()
    }




    fun admobSetUp() {
        //Admob Setup
        MobileAds.initialize(this, getString(R.string.AdMobAppId))

        //Interstital Ad
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.AdMobAppInterstitialId)
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    //Show the interstitial ad if it has loaded
    private fun loadAds() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }
    }

    //Firebase Storage
    private fun downloadImageFromStorage() {
        val storageReference = storage.getReference("radio-image.jpg")
        // 1024 * 1024 = 1,048,576 bytes; a larger object makes getBytes fail and runs the failure
        // listener instead.
        val oneMegabyte: Long = 1024 * 1024

        // decodeByteArray returns null for bytes that are not an image, which leaves the view with
        // no bitmap.
        storageReference.getBytes(oneMegabyte).addOnSuccessListener { bytes ->
            findViewById<RoundedImageView>(R.id.imageAlbumArt).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))

        }.addOnFailureListener {
            // Handle any errors
            print("!!!COULDN'T LOAD THE IMAGE")
        }

    }


    private fun loadFragment(fragment: Fragment) {
        // load fragment
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes whatever fragment is in the container; commit only schedules the change.
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }



}
