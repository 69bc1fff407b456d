package com.syrilio.play.data

/** Signals an authentication failure. */
class AuthFail : Exception("auth")
