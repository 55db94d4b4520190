/*
 * Shows the station's blog: on creation the activity inflates its layout and loads the blogUrl
 * setting into that layout's WebView.
 */
package com.melnevio.miniradio.activities

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.melnevio.miniradio.R
import com.melnevio.miniradio.config.blogUrl

/**
 * News screen: the station's blog in a WebView.
 */
class BlogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blog)

        findViewById<WebView>(R.id.webView).loadUrl(blogUrl)
    }
}
