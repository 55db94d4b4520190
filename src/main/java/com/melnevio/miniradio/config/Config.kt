/*
 * Keeps app-wide mutable state as top-level properties: stream details that the splash screen's
 * database listeners fill in, fixed link addresses, and a nullable playback flag.
 */
package com.melnevio.miniradio.config

/**
 * Assigned before MainActivity starts; the title and description below may still be empty then.
 */
var radioUrlPass = ""
var radioTitlePass = ""
var radioDescriptionPass = ""

var instaUrl = "https://www.instagram.com/exampleradio/"
var facebookUrl = "https://www.facebook.com/exampleradio/"
var twitterUrl = "https://twitter.com/exampleradio"
var youtubeUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID?view_as=subscriber"
var websiteUrl = "https://radio.example"
var blogUrl = "https://radio.example/blog/"
var appUrl = "https://play.google.com/store/apps/details?id=com.example.radio"
var donateUrl = "https://paypal.me/exampleradio?locale.x=ru_RU"
var radioWebPage = "http://radio-page.example"
var imageUrl = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/radio-image.jpg?alt=media&token=YOUR_STORAGE_TOKEN"

var radioIsPlaying : Boolean? = null
