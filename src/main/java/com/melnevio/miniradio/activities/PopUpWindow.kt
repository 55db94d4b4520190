/*
 * Shows a popup card with the station name, description and image, plus buttons that open the
 * store page, social profiles and website in other apps. The text comes from extras set by
 * MainActivity, and the image is fetched from Firebase Storage the same way MainActivity does.
 * onCreate sets status bar flags by API level, then fades a black scrim in over 200 ms and the
 * card in over 500 ms. onBackPressed, also used by the close button, plays the reverse and
 * finishes only when the scrim animation ends. overridePendingTransition(0, 0) on open and close
 * suppresses the system window animation, so only these custom animations show.
 */
package com.melnevio.miniradio.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.google.firebase.storage.FirebaseStorage
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.appUrl
import com.melnevio.miniradio.config.facebookUrl
import com.melnevio.miniradio.config.instaUrl
import com.melnevio.miniradio.config.twitterUrl
import com.melnevio.miniradio.config.websiteUrl

class PopUpWindow : AppCompatActivity() {

    /**
     * These defaults are always overwritten in onCreate before use.
     */
    private var popupTitle = ""
    private var popupText = ""
    private var darkStatusBar = false
    lateinit var storage: FirebaseStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(0, 0)
        setContentView(R.layout.popup_window)

        storage = FirebaseStorage.getInstance()
        downloadImageFromStorage()

        findViewById<Button>(R.id.rateButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
        }

        findViewById<ImageView>(R.id.instagram).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl)))
        }
        findViewById<ImageView>(R.id.facebook).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)))
        }
        findViewById<ImageView>(R.id.twitter).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl)))
        }
        findViewById<ImageView>(R.id.website).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl)))
        }


        //Get the box data from intent
        val box = intent.extras
        // The default applies when the key is missing, giving "Title"; the ?: "" only applies when
        // there are no extras at all.
        popupTitle = box?.getString("popuptitle","Title") ?: ""
        popupText = box?.getString("popuptext","Text") ?: ""
        darkStatusBar = box?.getBoolean("darkstatusbar",false) ?: false

        findViewById<TextView>(R.id.radioName).setText(popupTitle)
        findViewById<TextView>(R.id.radioDescription).setText(popupText)




        //Transparent Status Bar Function
            if ( Build.VERSION.SDK_INT in Build.VERSION_CODES.KITKAT..Build.VERSION_CODES.KITKAT_WATCH ) {
                setWindowFlag( this, true )
            }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            // Lets the layout extend under the status bar from API 19 up.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        // API 21 and 22 skip this whole block because of the inner M check, so only API 23 and up
        // get the colour change.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                if (darkStatusBar) {
                    // This assignment replaces the flags set above, giving light status bar icons
                    // with a fullscreen layout.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }

                // The translucent flag is cleared here so it does not override the transparent
                // status bar colour.
                window.statusBarColor = Color.TRANSPARENT
                setWindowFlag( this, false )
            }
        }




        //Animate the background
        val colorFrom = Color.TRANSPARENT
        // Alpha 100 out of 255 gives roughly 39 percent black.
        val colorTo = ColorUtils.setAlphaComponent(Color.BLACK, 100)
        // ArgbEvaluator blends each channel separately, so alpha goes from 0 to 100 over 200 ms
        // while the colour stays black.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = 200
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_window_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }
        colorAnimation.start()

        //Fade in the popup for 0.5 sec
        findViewById<CardView>(R.id.popup_window_view_with_border).alpha = 0f
        // The card fades over 500 ms, more than twice as long as the scrim.
        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(1f).setDuration(500).setInterpolator(DecelerateInterpolator()).start()

        //On Click close button
        findViewById<Button>(R.id.popup_window_button).setOnClickListener{
            // The close button takes the same animated exit path as the back key.
            onBackPressed()
        }

    }

    //Sets or clears the translucent status bar flag
    private fun setWindowFlag( activity: Activity, on: Boolean ) {
        val win = activity.window
        val winParams = win.attributes
        if ( on ) {
            // OR sets only the translucent bit and keeps every other window flag.
            winParams.flags = winParams.flags or  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        } else {
            // AND with the inverted mask clears only the translucent bit.
            winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
        }
        // The changed attributes take effect only once they are assigned back to the window.
        win.attributes = winParams
    }

    //We replace the normal onBackPress to plan our animation
    override fun onBackPressed() {
        // Runs the opening scrim animation in reverse, from alpha 100 down to transparent.
        val colorFrom = ColorUtils.setAlphaComponent(Color.BLACK, 100)
        val colorTo = Color.TRANSPARENT
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = 200
        colorAnimation.addUpdateListener { animator ->
            findViewById<ConstraintLayout>(R.id.popup_window_background).setBackgroundColor(
                animator.animatedValue as Int
            )
        }

        //Fade other items
        findViewById<CardView>(R.id.popup_window_view_with_border).animate().alpha(0f).setDuration(500).setInterpolator(DecelerateInterpolator()).start()

        //Use animation listener to perform action once the animation above is completed
        colorAnimation.addListener(object: AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                finish()
                // Called after finish so the close, like the open, shows no system animation.
                overridePendingTransition(0, 0)
            }
        })
        colorAnimation.start()
    }


    //Firebase Storage
    private fun downloadImageFromStorage() {
        // Uses the same object name and 1 MiB limit as MainActivity, so both screens show the same
        // image.
        val storageReference = storage.getReference("radio-image.jpg")
        val oneMegabyte: Long = 1024 * 1024

        storageReference.getBytes(oneMegabyte).addOnSuccessListener { bytes ->
            findViewById<ImageView>(R.id.radioImage).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))

        }.addOnFailureListener {
            // Handle any errors
            print("!!!COULDN'T LOAD THE IMAGE")
        }

    }

}
