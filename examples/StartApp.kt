// Starts the app from its launcher with Robolectric as its host, doing only the host's part:
//   mvn -B -q test -Dtest=StartApp [-Dfirebase.data=FOLDER]
// The Firebase stand-in reads the sample in stubs/data, or the folder that firebase.data names.
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.firebaseDataFolder
import com.makeramen.roundedimageview.RoundedDrawable
import com.melnevio.miniradio.R
import com.melnevio.miniradio.activities.MainActivity
import com.melnevio.miniradio.activities.SplashActivity
import com.melnevio.miniradio.config.radioUrlPass
import com.melnevio.miniradio.supporting.MusicService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Robolectric runs the activities and service on the JVM, so each screen and service start below
 * has to be driven by hand.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * The application shadow records each activity and service the app starts; nextStartedActivity
     * and nextStartedService hand them out one at a time and return null once none are left.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun start() {
        // firebaseDataFolder reads the firebase.data property on every call and falls back to
        // stubs/data.
        println("Station data: " + firebaseDataFolder())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Each round sleeps 20 ms and then runs what the main looper has queued, so a start posted
        // during that time is still found; 100 rounds cap the wait at about two seconds.
        var next: Intent? = null
        for (i in 1..100) {
            if (next != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            next = app.nextStartedActivity
        }
        checkNotNull(next) { "The splash screen started nothing: see the log above." }
        // Building MainActivity from the intent the splash recorded passes along whatever that
        // intent carries.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Runs the callbacks that were posted while MainActivity was set up, before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        println("Station:     " + main.findViewById<TextView>(R.id.textTitle).text)
        println("Description: " + main.findViewById<TextView>(R.id.textInfo).text)
        val art = (main.findViewById<ImageView>(R.id.imageAlbumArt).drawable as RoundedDrawable).sourceBitmap
        // Matches by width and height only; if the file is missing or can't be decoded, image is
        // null and the line reads "not set".
        val image = BitmapFactory.decodeFile(File(firebaseDataFolder(), "radio-image.jpg").path)
        println("Album art:   " + if (image != null && art.width == image.width && art.height == image.height)
            "radio-image.jpg, ${art.width} x ${art.height}" else "not set")

        // Tells the shadow player about the stream URL, with a duration of 60,000 ms and no
        // preparation delay, so the service can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radioUrlPass), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // The click only records a service start; the next line builds MusicService from that
        // recorded intent and delivers it as start id 1.
        main.findViewById<ImageButton>(R.id.buttonPlay).performClick()
        val service = Robolectric.buildService(MusicService::class.java, app.nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        report(service.get())
        main.findViewById<ImageButton>(R.id.buttonPlay).performClick()
        // The second click's intent goes to the same service instance as start id 2, so the second
        // report shows the state after the stop.
        service.withIntent(app.nextStartedService).startCommand(0, 2)
        report(service.get())
    }

    private fun report(service: MusicService) {
        val player = service.player
        // Counts as playing only if a player exists, is playing, and plays the station URL.
        val playing = player?.isPlaying == true && shadowOf(player).dataSource == DataSource.toDataSource(radioUrlPass)
        println("Playing:     " + if (playing) radioUrlPass else "nothing")
        // The last foreground notification is ignored once the service has left the foreground.
        val foreground = shadowOf(service).lastForegroundNotification.takeUnless { shadowOf(service).isForegroundStopped }
        println("Foreground:  " + (foreground?.let { shadowOf(it).contentTitle } ?: "no"))
    }
}
