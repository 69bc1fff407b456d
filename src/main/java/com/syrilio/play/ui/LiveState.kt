package com.syrilio.play.ui

// Canli yayin zinciri durumu.
internal class LiveState(var hls: Boolean, var fails: Int)
