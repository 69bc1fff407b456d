package com.syrilio.play.ui

// Canli yayin zinciri durumu.
private class LiveState(var hls: Boolean, var fails: Int)
