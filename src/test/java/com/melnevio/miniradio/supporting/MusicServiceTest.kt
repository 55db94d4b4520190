/*
 * Tests MusicService as MainActivity and the audio focus helper drive it. Before each test the
 * station URL and title are set, two stream URLs are registered with the shadow player, and
 * MainActivity is built. Robolectric only records service starts, so deliver passes each recorded
 * intent to a single ServiceController. It creates the service on the first call and reuses it
 * afterwards, so the player and foreground state carry over from one command to the next. The
 * tests then check the player's source, whether it is playing, the foreground notification and
 * whether the service stopped itself.
 */
package com.melnevio.miniradio.supporting

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.widget.ImageButton
import com.melnevio.miniradio.R
import com.melnevio.miniradio.activities.MainActivity
import com.melnevio.miniradio.config.radioTitlePass
import com.melnevio.miniradio.config.radioUrlPass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Null until the first deliver; after that it holds the single controller that all commands
     * reach.
     */
    private var service: ServiceController<MusicService>? = null
    private lateinit var main: MainActivity

    @Before
    fun station() {
        radioUrlPass = "http://test/stream"
        radioTitlePass = "Test FM"
        // Each URL is given a duration of 60,000 ms and no preparation delay, so preparing it
        // finishes as soon as the looper idles.
        for (url in listOf(radioUrlPass, "http://test/second")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Hands the service start that the app recorded to MusicService, as Android would. */
    private fun deliver(): MusicService {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        // The first call builds and creates the service; later calls only swap in the new intent,
        // so the service instance stays the same.
        service = service?.withIntent(intent) ?: Robolectric.buildService(MusicService::class.java, intent).create()
        service!!.startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return service!!.get()
    }

    /**
     * Returns the data source only while the player is playing and null otherwise, so a single
     * equality check covers both.
     */
    private fun playing(service: MusicService) =
        shadowOf(service.player).dataSource.takeIf { service.player!!.isPlaying }

    @Test
    fun playButtonPlaysTheStationInTheForegroundAndStops() {
        val button = main.findViewById<ImageButton>(R.id.buttonPlay)

        button.performClick()
        // The icon changes on the click itself, before any command reaches the service.
        assertEquals(R.drawable.ic_pause, shadowOf(button.drawable).createdFromResId)
        val playing = deliver()
        assertEquals(DataSource.toDataSource("http://test/stream"), playing(playing))
        val notification = shadowOf(playing).lastForegroundNotification
        assertEquals("Test FM", shadowOf(notification).contentTitle)

        button.performClick()
        assertEquals(R.drawable.ic_play, shadowOf(button.drawable).createdFromResId)
        val stopped = deliver()
        // Stopping releases the player, leaves the foreground and ends the service.
        assertNull(stopped.player)
        assertTrue(shadowOf(stopped).isForegroundStopped)
        assertTrue(shadowOf(stopped).isStoppedBySelf)
    }

    @Test
    fun nextPreviousAndGoToIndexStayOnTheList() {
        main.songList.add(Song("http://test/second", "", "Second"))
        main.startSong()
        deliver()

        // With two entries, the next song after the second one wraps around to the station, and
        // the song before the station wraps around to the second one.
        main.nextSong(main.window.decorView)
        assertEquals(DataSource.toDataSource("http://test/second"), playing(deliver()))
        main.nextSong(main.window.decorView)
        assertEquals(DataSource.toDataSource("http://test/stream"), playing(deliver()))
        main.prevSong(main.window.decorView)
        assertEquals(DataSource.toDataSource("http://test/second"), playing(deliver()))
        main.goToIndex(main.window.decorView)
        assertEquals(DataSource.toDataSource("http://test/stream"), playing(deliver()))
    }

    @Test
    fun focusLossPausesAndGainResumes() {
        main.startSong()
        val player = deliver().player!!
        // The helper is called directly; each focus change records a service start, which deliver
        // then hands to the service.
        val focus = AudioFocusHelper(context)

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        deliver()
        assertFalse(player.isPlaying)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        deliver()
        assertTrue(player.isPlaying)
    }

    @Test
    fun refusedFocusPlaysNothing() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Only the next focus request fails, so the service ends up with no player.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        main.startSong()

        assertNull(deliver().player)
    }

    @Test
    fun stopWhenNothingPlaysEndsTheService() {
        // A stop with nothing playing still reaches the service, and the service stops itself.
        main.stopSong(main.window.decorView)

        assertTrue(shadowOf(deliver()).isStoppedBySelf)
    }
}
