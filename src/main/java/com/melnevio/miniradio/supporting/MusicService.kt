package com.melnevio.miniradio.supporting

/* Note:
   Passed parameter cannot exceed 1MB; use different method for passing calculated playlist via intent */

const val PARAM_PLAY_INDEX = "PARAM_PLAY_INDEX"
/**
 * Key for the playlist extra; the whole intent must stay under the roughly 1 MB binder limit.
 */
const val PARAM_SONG_LIST = "PARAM_SONG_LIST"
