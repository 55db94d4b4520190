/*
 * Requests and releases media audio focus for MusicService and relays focus changes to it as
 * service commands. From API 26 (O) it builds an AudioFocusRequest, and below that it uses the
 * older listener call. Both paths deliver changes to onAudioFocusChange. Regained focus becomes
 * NOTIFY_RESUME and any loss becomes NOTIFY_PAUSE, each started on MusicService as a
 * foreground-service start. On O and later, requestAudioFocus must run before abandonAudioFocus,
 * because the lateinit request would otherwise throw.
 */
package com.melnevio.miniradio.supporting

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.util.Log

import androidx.core.content.ContextCompat

class AudioFocusHelper(context: Context) : AudioManager.OnAudioFocusChangeListener {
    var context: Context = context
    var audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Assigned only in the O+ branch of requestAudioFocus; abandonAudioFocusRequest must be given
     * this same object.
     */
    private lateinit var mFocusRequest: AudioFocusRequest

    fun requestAudioFocus(): Boolean {
        val audioFocusResult: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            val audioAttributesBuilder = AudioAttributes.Builder()
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            builder.setAudioAttributes(audioAttributesBuilder.build())
            // With delayed gain off, the request is answered at once and never returns
            // AUDIOFOCUS_REQUEST_DELAYED.
            builder.setAcceptsDelayedFocusGain(false)
            // Handler() binds to the calling thread's Looper, so focus callbacks arrive on the
            // thread that made the request.
            builder.setOnAudioFocusChangeListener({ focusChange ->
                onAudioFocusChange(focusChange)
            }, Handler())
            mFocusRequest = builder.build()
            audioFocusResult = audioManager.requestAudioFocus(mFocusRequest)
        } else {
            audioFocusResult = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
        // Only GRANTED yields true; any other result means MusicService does not start playback.
        return audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(mFocusRequest)
        } else {
            // The listener passed as this is what identifies the earlier request.
            audioManager.abandonAudioFocus(this)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        Log.e("onAudioFocusChange", focusChange.toString())

        // Other values, such as AUDIOFOCUS_GAIN_TRANSIENT, fall through with no action.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                // resume playback
                this.sendIntent("NOTIFY_RESUME")
            }
            // No ducking is done, so even CAN_DUCK pauses fully.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Lost focus for a long time or lost focus for a short time.
                // Pause playback and wait for regaining focus.
                this.sendIntent("NOTIFY_PAUSE")
            }
        }
    }

    fun sendIntent(action: String) {
        val serviceIntent = Intent(context, MusicService::class.java)
        serviceIntent.action = action
        // Each call reaches MusicService.onStartCommand, which calls startForeground first, as a
        // foreground-service start requires.
        ContextCompat.startForegroundService(context, serviceIntent)
    }
}
