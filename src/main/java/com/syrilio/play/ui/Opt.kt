package com.syrilio.play.ui

// Acilir secim listesinin bir secenegi.
internal class Opt(val label: String, val selected: Boolean, val onClick: () -> Unit)
