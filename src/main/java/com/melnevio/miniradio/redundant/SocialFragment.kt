/*
 * Shows a social screen and turns each tap into a hand-off to another app. onCreateView inflates
 * the layout, and onActivityCreated then looks up its views and attaches click listeners. The rate
 * button and the four icons open config URLs with ACTION_VIEW. The button with id donateButton
 * sends share text instead. Nothing is stored between taps, so each tap builds a new intent.
 */
package com.melnevio.miniradio.redundant

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.appUrl
import com.melnevio.miniradio.config.facebookUrl
import com.melnevio.miniradio.config.instaUrl
import com.melnevio.miniradio.config.twitterUrl
import com.melnevio.miniradio.config.websiteUrl

class SocialFragment : Fragment() {
    /**
     * Passing false for attachToRoot lets the fragment manager attach the view, and returning it
     * is what makes requireView() work later.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.social_activity, container, false)
    }

    /**
     * This runs after onCreateView, so requireView() returns the inflated layout; each
     * findViewById here expects that id to exist in social_activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // rate
        requireView().findViewById<Button>(R.id.rateButton).setOnClickListener {
            // ACTION_VIEW with a parsed URI lets the system pick whichever app handles that link.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
            startActivity(intent)
        }

        // share the app
        requireView().findViewById<Button>(R.id.donateButton).setOnClickListener {
            // The download link is the same appUrl that the rate button opens.
            val textString = "I am using amazing radio application to listen to music - download now: $appUrl"
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, textString)
            // Wrapping in a chooser shows the picker titled "Share via:" on every tap, rather than
            // going straight to a default app.
            startActivity(Intent.createChooser(sendIntent, "Share via:"))
        }

        // social and website links
        requireView().findViewById<ImageView>(R.id.instagram).setOnClickListener {
            // The three links below follow the same pattern, each with its own config URL.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(instaUrl))
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.facebook).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl))
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.twitter).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl))
            startActivity(intent)
        }

        requireView().findViewById<ImageView>(R.id.website).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl))
            startActivity(intent)
        }
    }
}
