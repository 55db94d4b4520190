/*
 * Robolectric tests of the main screen, the info popup, the social fragment and the news tab.
 * Before each test the station title and description globals are set, and firebase.data points at
 * a fresh temporary folder, so the app reads only the files that a test writes there. Activities
 * that the app starts are only recorded, so the tests take each recorded intent from the
 * application shadow and either build the activity from it or check its action and data.
 */
package com.melnevio.miniradio.activities

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.appUrl
import com.melnevio.miniradio.config.blogUrl
import com.melnevio.miniradio.config.instaUrl
import com.melnevio.miniradio.config.radioDescriptionPass
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.twitterUrl
import com.melnevio.miniradio.redundant.SocialFragment
import com.makeramen.roundedimageview.RoundedDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A new folder is made for each test and deleted afterwards.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun station() {
        radioTitlePass = "Test FM"
        radioDescriptionPass = "All tests"
        // The system property is global to the process, so it is set again before every test.
        System.setProperty("firebase.data", folder.root.path)
    }

    private fun mainActivity(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling runs the callbacks that were posted during setup, such as data reads and
        // downloads, before the views are checked.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The width of the album art once MainActivity has downloaded this radio-image.jpg. */
    private fun albumArtWidth(image: ByteArray): Int {
        // The file is written before the activity is built, so the download made during setup
        // reads it.
        File(folder.root, "radio-image.jpg").writeBytes(image)
        val art = mainActivity().findViewById<ImageView>(R.id.imageAlbumArt)
        return (art.drawable as RoundedDrawable).sourceBitmap.width
    }

    @Test
    fun mainScreenShowsTheStation() {
        val main = mainActivity()

        assertEquals("Test FM", main.findViewById<TextView>(R.id.textTitle).text)
        assertEquals("All tests", main.findViewById<TextView>(R.id.textInfo).text)
    }

    @Test
    fun albumArtIsSetFromStorageUpToOneMegabyte() {
        val sample = File("stubs/data/radio-image.jpg").readBytes()

        assertEquals(64, albumArtWidth(sample))
        // The padded file is more than 1,048,576 bytes long whatever the sample's size, so a
        // one-megabyte download limit rejects it and the 64-pixel-wide sample doesn't become the
        // art.
        assertNotEquals(64, albumArtWidth(sample + ByteArray(1024 * 1024)))
    }

    @Test
    fun infoPopupShowsTheStationOpensLinksAndCloses() {
        mainActivity().findViewById<ImageView>(R.id.socialButton).performClick()
        val popup = Robolectric.buildActivity(PopUpWindow::class.java, app.nextStartedActivity).setup().get()

        assertEquals("Test FM", popup.findViewById<TextView>(R.id.radioName).text)
        assertEquals("All tests", popup.findViewById<TextView>(R.id.radioDescription).text)
        popup.findViewById<ImageView>(R.id.instagram).performClick()
        // Each click records one intent and nextStartedActivity removes it, so the checks have to
        // follow the clicks in order.
        assertEquals(instaUrl, app.nextStartedActivity.dataString)
        popup.findViewById<TextView>(R.id.rateButton).performClick()
        assertEquals(appUrl, app.nextStartedActivity.dataString)
        popup.findViewById<TextView>(R.id.popup_window_button).performClick()
        // The close button finishes the popup only after a delay; advancing the looper's clock by
        // 300 ms lets that delayed finish run.
        assertFalse(popup.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun socialFragmentSharesTheAppAndOpensLinks() {
        val main = mainActivity()
        // commitNow attaches the fragment at once, so its buttons can be found through the
        // activity.
        main.supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, SocialFragment()).commitNow()

        main.findViewById<TextView>(R.id.donateButton).performClick()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(appUrl))
        main.findViewById<ImageView>(R.id.twitter).performClick()
        assertEquals(twitterUrl, app.nextStartedActivity.dataString)
    }

    @Test
    fun newsOptionOpensTheBlog() {
        val navigation = mainActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)

        navigation.selectedItemId = R.id.newsOption
        val blog = Robolectric.buildActivity(BlogActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals(blogUrl, shadowOf(blog.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        navigation.selectedItemId = R.id.radioOption
        // Selecting the radio tab starts nothing new, and the blog's intent was already taken, so
        // the queue is empty.
        assertNull(app.nextStartedActivity)
    }
}
