package com.melnevio.miniradio.supporting

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.radioTitlePass

/* Note:
   Passed parameter cannot exceed 1MB; use different method for passing calculated playlist via intent */

const val PARAM_PLAY_INDEX = "PARAM_PLAY_INDEX"
/**
 * Key for the playlist extra; the whole intent must stay under the roughly 1 MB binder limit.
 */
const val PARAM_SONG_LIST = "PARAM_SONG_LIST"

/**
 * Foreground service that plays the song list with MediaPlayer. Every command arrives as a
 * service start carrying an action string, and each start calls startForeground first.
 */
class MusicService : Service() {

    private var songList = ArrayList<Song>()
    private var playIndex = 0
    var player: MediaPlayer? = null
    private var paused = false
    /** Set only once focus has been requested, since abandoning it before that throws. */
    private var audioFocusHelper: AudioFocusHelper? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(1, notification())

        when (intent?.action) {
            "START_SERVICE" -> {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                songList = intent.getSerializableExtra(PARAM_SONG_LIST) as ArrayList<Song>
                audioFocusHelper = AudioFocusHelper(this)
                if (audioFocusHelper!!.requestAudioFocus()) {
                    play(intent.getIntExtra(PARAM_PLAY_INDEX, 0))
                }
            }
            "NOTIFY_NEXT" -> play(playIndex + 1)
            "NOTIFY_PREVIOUS" -> play(playIndex - 1)
            "NOTIFY_GO_TO_INDEX" -> play(intent.getIntExtra(PARAM_PLAY_INDEX, 0))
            "NOTIFY_PAUSE" -> if (player?.isPlaying == true) {
                player?.pause()
                paused = true
            }
            "NOTIFY_RESUME" -> if (paused) {
                player?.start()
                paused = false
            }
            "NOTIFY_STOP" -> {
                player?.release()
                player = null
                audioFocusHelper?.abandonAudioFocus()
                stopForeground(true)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /** Plays the entry at index, wrapping round the list; prepared asynchronously. */
    private fun play(index: Int) {
        if (songList.isEmpty()) return
        playIndex = Math.floorMod(index, songList.size)
        player?.release()
        paused = false
        player = MediaPlayer().apply {
            setDataSource(songList[playIndex].url)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    private fun notification(): Notification =
        NotificationCompat.Builder(this, "playback")
            .setContentTitle(radioTitlePass)
            .setSmallIcon(R.drawable.ic_play)
            .build()

    override fun onDestroy() {
        player?.release()
        super.onDestroy()
    }
}
