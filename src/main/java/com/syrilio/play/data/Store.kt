/*
 * Keeps app settings, saved profiles and per-profile viewing memory in one private
 * SharedPreferences file. useProfile sets a key prefix from the profile's server and user. Locks,
 * order, recents, seasons, favorites, last live channel and the HLS toggle use that prefix.
 * Positions, durations, watched marks and global settings use plain keys shared by all profiles.
 * The constructor selects the first saved profile's prefix, so callers must call useProfile again
 * after switching or editing profiles. Lists are stored as JSON array strings and sets as string
 * sets.
 */
package com.syrilio.play.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

class Store(ctx: Context) {

    private val prefs: SharedPreferences = ctx.getSharedPreferences("ybaplay", Context.MODE_PRIVATE)
    /**
     * Empty until a profile is chosen, so scoped keys then equal the bare name, such as "locked".
     */
    private var scope = ""

    init {
        // Start with the first saved profile's memory scope
        useProfile(profiles().firstOrNull())
    }

    // Memory keys are scoped per profile: selecting another user switches the memory (hash of server|user)
    fun useProfile(p: Profile?) {
        // Integer.toHexString prints the hash unsigned, so a hash of -1 gives the prefix
        // "ffffffff:".
        scope = if (p == null) "" else Integer.toHexString((p.server + "|" + p.user).hashCode()) + ":"
    }
    private fun scopedKey(n: String) = scope + n

    // --- Profiles ---
    fun profiles(): List<Profile> {
        // Missing or malformed JSON yields an empty list instead of an exception.
        val a = try { JSONArray(prefs.getString("profiles", "[]")) } catch (e: Exception) { JSONArray() }
        // getString throws if an entry lacks id, name or type, while optString turns missing
        // server, user, pass or m3u into "".
        return (0 until a.length()).map { a.getJSONObject(it) }.map {
            Profile(
                it.getString("id"), it.getString("name"), it.getString("type"),
                it.optString("server"), it.optString("user"), it.optString("pass"), it.optString("m3u")
            )
        }
    }

    /**
     * Rewrites the whole list and leaves the current scope unchanged.
     */
    fun saveProfiles(l: List<Profile>) {
        val a = JSONArray()
        l.forEach {
            a.put(
                JSONObject()
                    .put("id", it.id).put("name", it.name).put("type", it.type)
                    .put("server", it.server).put("user", it.user).put("pass", it.pass)
                    .put("m3u", it.m3u)
            )
        }
        prefs.edit().putString("profiles", a.toString()).apply()
    }

    /**
     * Returns "" when nothing has been saved.
     */
    var activeId: String
        get() = prefs.getString("active", "") ?: ""
        set(v) = prefs.edit().putString("active", v).apply()

    var lang: String
        get() = prefs.getString("lang", "") ?: ""
        set(v) = prefs.edit().putString("lang", v).apply()

    // saved presets as a JSON string
    var presetsJson: String
        get() = prefs.getString("presetsJson", "") ?: ""
        set(v) = prefs.edit().putString("presetsJson", v).apply()

    // resume position — per URL, shared across profiles
    fun pos(url: String) = prefs.getLong("pos:" + url.hashCode(), 0L)
    /**
     * The key is built from the URL's hashCode and not the scope, so every profile sees the same
     * position.
     */
    fun savePos(url: String, ms: Long) { prefs.edit().putLong("pos:" + url.hashCode(), ms).apply() }
    fun clearPos(url: String) { prefs.edit().remove("pos:" + url.hashCode()).apply() }

    // locked ids — scoped per profile
    fun locked(): Set<String> = prefs.getStringSet(scopedKey("locked"), emptySet()) ?: emptySet()
    fun toggleLock(id: String) {
        val s = locked().toMutableSet()
        // add returns false when the id is already present, so a second call removes it.
        if (!s.add(id)) s.remove(id)
        // Writes a fresh mutable copy rather than the set getStringSet returned.
        prefs.edit().putStringSet(scopedKey("locked"), s).apply()
    }
    // SHA-256 of the salted PIN as lowercase hex
    private fun hash(p: String): String {
        // The fixed prefix is joined to the PIN before hashing.
        val d = MessageDigest.getInstance("SHA-256").digest("dadam-iptv:$p".toByteArray())
        // Each of the 32 digest bytes becomes two hex digits, giving a 64-character string.
        return d.joinToString("") { "%02x".format(it) }
    }
    fun hasPin() = prefs.contains("pin")
    fun setPin(p: String) { prefs.edit().putString("pin", hash(p)).apply() }
    /**
     * Returns false when no PIN is stored, because null never equals a hash.
     */
    fun checkPin(p: String) = prefs.getString("pin", null) == hash(p)

    // saved order per key — scoped per profile
    fun order(key: String): List<String> {
        // Returns an empty list for a key that was never saved or holds bad JSON.
        val a = try { JSONArray(prefs.getString(scopedKey("order:$key"), "[]")) } catch (e: Exception) { JSONArray() }
        return (0 until a.length()).map { a.getString(it) }
    }
    fun saveOrder(key: String, ids: List<String>) {
        prefs.edit().putString(scopedKey("order:$key"), JSONArray(ids).toString()).apply()
    }

    // recent keys — scoped per profile, newest first, at most 15
    fun recent(): List<String> {
        val a = try { JSONArray(prefs.getString(scopedKey("recent"), "[]")) } catch (e: Exception) { JSONArray() }
        return (0 until a.length()).map { a.getString(it) }
    }
    fun pushRecent(key: String) {
        // Example: with [b, a, c] stored, pushing a gives [a, b, a, c], which distinct reduces to
        // [a, b, c].
        val list = (listOf(key) + recent()).distinct().take(15)
        prefs.edit().putString(scopedKey("recent"), JSONArray(list).toString()).apply()
    }

    // duration memory — per URL
    fun dur(url: String) = prefs.getLong("d:" + url.hashCode(), 0L)
    fun saveDur(url: String, ms: Long) {
        // Ignores zero or negative lengths and skips the write when the value is unchanged.
        if (ms <= 0 || dur(url) == ms) return
        prefs.edit().putLong("d:" + url.hashCode(), ms).apply()
    }

    // large text mode
    var bigText: Boolean
        get() = prefs.getBoolean("bigText", false)
        set(v) = prefs.edit().putBoolean("bigText", v).apply()

    // onboarding tour done
    var tourDone: Boolean
        get() = prefs.getBoolean("tourDone", false)
        set(v) = prefs.edit().putBoolean("tourDone", v).apply()

    // "watched" marks — per URL, shared across profiles
    fun watched(url: String) = prefs.getBoolean("w:" + url.hashCode(), false)
    /**
     * Writes only on the first mark, and there is no way to unmark.
     */
    fun markWatched(url: String) { if (!watched(url)) prefs.edit().putBoolean("w:" + url.hashCode(), true).apply() }

    // last selected series season — scoped per profile
    fun seriesSeason(id: String) = prefs.getInt(scopedKey("season:${id}"), -1)
    fun setSeriesSeason(id: String, s: Int) {
        prefs.edit().putInt(scopedKey("season:${id}"), s).apply()
    }

    // favorites — scoped per profile
    fun favs(): Set<String> = prefs.getStringSet(scopedKey("favs"), emptySet()) ?: emptySet()
    fun toggleFav(key: String) {
        val s = favs().toMutableSet()
        // Same toggle rule as toggleLock, but on the favorites set.
        if (!s.add(key)) s.remove(key)
        prefs.edit().putStringSet(scopedKey("favs"), s).apply()
    }

    // Accent color selection
    var accent: Int
        get() = prefs.getInt("accent", 0)
        set(v) = prefs.edit().putInt("accent", v).apply()

    // Wide grid layout (on by default)
    var wideGrid: Boolean
        get() = prefs.getBoolean("grid", true)
        set(v) = prefs.edit().putBoolean("grid", v).apply()

    // Last watched live channel — scoped per profile
    var lastLive: String
        get() = prefs.getString(scopedKey("lastLive"), "") ?: ""
        set(v) = prefs.edit().putString(scopedKey("lastLive"), v).apply()

    // Play live channels over HLS — scoped per profile, off by default
    var liveHls: Boolean
        get() = prefs.getBoolean(scopedKey("liveHls"), false)
        set(v) = prefs.edit().putBoolean(scopedKey("liveHls"), v).apply()

    // Recent servers — newest first, deduplicated, at most 5
    fun servers(): List<String> {
        val a = try { JSONArray(prefs.getString("servers", "[]")) } catch (e: Exception) { JSONArray() }
        return (0 until a.length()).map { a.getString(it) }
    }
    fun addServer(s: String) {
        // The new server moves to the front and drops any earlier copy; the sixth and older ones
        // are cut.
        val list = (listOf(s) + servers()).distinct().take(5)
        prefs.edit().putString("servers", JSONArray(list).toString()).apply()
    }
    var lastServer: String
        get() = prefs.getString("lastServer", "") ?: ""
        set(v) = prefs.edit().putString("lastServer", v).apply()
}
