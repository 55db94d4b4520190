package com.melnevio.miniradio.supporting

import java.io.Serializable

/**
 * One playlist entry; serializable so that the list travels to MusicService as an intent extra.
 */
data class Song(val url: String, val imageUrl: String, val title: String) : Serializable
