/*
 * Holds one immutable entry with plain string kind, id, name and image fields.
 */
package com.syrilio.play.ui

class Hit(val kind: String, val id: String, val name: String, val img: String)
