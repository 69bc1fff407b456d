/*
 * Loads an IPTV catalog either from an M3U playlist URL or from an Xtream-style player_api.php
 * server, and keeps it in memory and on disk per profile. init must run first: until it does, the
 * disk root is null and disk saves and reads do nothing. load serves the in-memory copy when it is
 * fresh; otherwise loadXtream checks the login, downloads six lists in parallel and hands them to
 * build, while cached rebuilds the same Catalog from the saved files. vodInfo, epg and episodes
 * call the same API per item, each with its own map keyed by server|user|id.
 */
package com.syrilio.play.data

import android.content.Context
import android.util.Base64
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object Api {
    /**
     * Root folder of the disk cache, set by init.
     */
    private var dir: File? = null
    fun init(ctx: Context) { dir = File(ctx.filesDir, "catalog").apply { mkdirs() } }
    /**
     * Folder name for a profile is the hex String hashCode of type, server, user, pass and
     * playlist URL joined together, so changing any of them points at a different folder.
     */
    private fun keyOf(p: Profile) = Integer.toHexString((p.type + p.server + "|" + p.user + "|" + p.pass + p.m3u).hashCode())
    private fun cdir(p: Profile) = dir?.let { File(it, keyOf(p)) }
    /** Last catalog saved on disk for this profile, or null if there is none
     *  or it can't be read. */
    suspend fun cached(p: Profile): Catalog? = withContext(Dispatchers.IO) { runCatching {
        // Null here means init has not run.
        val d = cdir(p) ?: return@runCatching null
        // A missing file gives null, so a missing list falls back to "[]" below and becomes an
        // empty section.
        fun f(n: String) = File(d, n).takeIf { it.exists() }?.readText()
        // An empty type marks an M3U profile, whose cache is only the raw playlist text.
        if (p.type == "") f("m3u")?.let { M3u.parse(it) }
        else {
            // An Xtream cache counts only if the auth answer was saved, since build reads the
            // expiry date from it.
            val auth = f("auth") ?: return@runCatching null
            build(p, auth, arr(f("lc") ?: "[]"), arr(f("ls") ?: "[]"),
                  arr(f("vc") ?: "[]"), arr(f("vs") ?: "[]"), arr(f("sc") ?: "[]"), arr(f("ss") ?: "[]"))
        }
    }.getOrNull() }
    /**
     * Errors are swallowed by runCatching. Each file is written to name.tmp and then renamed, so
     * the real name only receives a fully written file.
     */
    private fun save(p: Profile, files: Map<String, String>) = runCatching {
        val d = cdir(p) ?: return@runCatching
        d.mkdirs()
        files.forEach { (n, v) -> File(d, "$n.tmp").apply { writeText(v) }.renameTo(File(d, n)) }
    }
    /** Drops the whole disk catalog cache and the in-memory copy. */
    fun clearCache() { runCatching { dir?.deleteRecursively(); dir?.mkdirs() }; cache = null }
    /** Reduces whatever the user typed (host, host:port/path, URL) to
     *  scheme://host[:port], defaulting to http. */
    fun normalizeServer(raw: String): String {
        var s = raw.trim()
        if (!s.startsWith("http", true)) s = "http://$s"
        return try {
            val u = URI(s)
            val host = u.host ?: return s.trimEnd(*charArrayOf())
            val port = if (u.port > 0) ":" + u.port else ""
            "${u.scheme}://$host$port"
        } catch (e: Exception) { s.trimEnd(*charArrayOf()) }
    }
    // Long read timeout for large list downloads.
    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS)
        .followRedirects(true).build()
    /**
     * Blocking call, so callers run it on Dispatchers.IO. A non-2xx status throws
     * IllegalStateException("HTTP code"), and a missing body gives "".
     */
    private fun get(url: String): String =
        http.newCall(Request.Builder().url(url).header("User-Agent", "DADAMIPTV/1.2").build())
            .execute().use { if (!it.isSuccessful) error("HTTP ${it.code}"); it.body?.string().orEmpty() }
    private fun base(server: String) = server.trim().trimEnd(*charArrayOf())
        .let { if (it.startsWith("http")) it else "http://$it" }
    /**
     * URLEncoder uses form encoding with + for spaces. This turns it into %20 so the value also
     * works inside URL paths, for example "a b&c" becomes "a%20b%26c".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")
    /**
     * Malformed or empty JSON yields an empty array rather than an exception.
     */
    private fun arr(s: String) = try { JSONArray(s) } catch (e: Exception) { JSONArray() }
    /**
     * Missing keys and JSON null both become "", and numbers are stringified, so stream_id 123
     * becomes "123".
     */
    private fun str(o: JSONObject, k: String) = o.opt(k)?.toString()?.takeIf { it != "null" }.orEmpty()
    // In-memory catalog cache: reused while the type/server/user/pass/playlist URL
    // stay the same and it is younger than CACHE_MS (20 min).
    private const val CACHE_MS = 20 * 60 * 1000L
    private var cache: Catalog? = null
    private var cacheKey = ""
    private var cacheTime = 0L
    /** EPG short-info cache: server|user|stream_id → (fetched ms, listings),
     *  kept for EPG_MS and cleared when it grows too large. */
    private val epgCache = ConcurrentHashMap<String, Pair<Long, List<Epg>>>()
    /**
     * 240000 ms is the 4-minute EPG lifetime.
     */
    private const val EPG_MS = 240_000L
    /** force=true bypasses the 20-min in-memory catalog cache. */
    suspend fun load(p: Profile, force: Boolean = false): Catalog {
        val ck = p.type + "|" + p.server + "|" + p.user + "|" + p.pass + "|" + p.m3u
        // The in-memory copy is returned only when force is false, the key matches and its age is
        // under 20 minutes.
        cache?.let { if (!force && ck == cacheKey &&
            System.currentTimeMillis() - cacheTime < CACHE_MS) return it }
        val c = withContext(Dispatchers.IO) {
            if (p.type == "") {
                val text = get(p.m3u)
                // The raw playlist is saved before parsing, so it reaches disk even if parsing
                // later fails.
                save(p, mapOf("m3u" to text))
                return@withContext M3u.parse(text)
            }
            loadXtream(p)
        }
        // The cache is replaced only after a successful fetch. HTTP errors and AuthFail propagate
        // to the caller and leave the previous copy in place.
        cache = c; cacheKey = ck; cacheTime = System.currentTimeMillis()
        return c
    }
    private suspend fun loadXtream(p: Profile): Catalog = coroutineScope {
        val api = normalizeServer(p.server) + "/player_api.php?username=" + enc(p.user) + "&password=" + enc(p.pass)
        val auth = get(api)
        // Anything but user_info.auth == 1 throws AuthFail, including a missing user_info. A
        // non-JSON answer throws JSONException from the constructor.
        if (JSONObject(auth).optJSONObject("user_info")?.optInt("auth", 0) != 1) throw AuthFail()
        // All six lists download in parallel.
        val lists = listOf(
            async { get(api + "&action=get_live_categories") },
            async { get(api + "&action=get_live_streams") },
            async { get(api + "&action=get_vod_categories") },
            async { get(api + "&action=get_vod_streams") },
            async { get(api + "&action=get_series_categories") },
            async { get(api + "&action=get_series") }).map { it.await() }
        // The indices follow the order of the async calls above.
        val lcTxt = lists[0]; val lsTxt = lists[1]
        val vc = lists[2]; val vs = lists[3]; val sc = lists[4]; val ss = lists[5]
        // Build runs before save, so a list that fails to build is never written to disk.
        val catalog = build(p, auth, arr(lcTxt), arr(lsTxt), arr(vc), arr(vs), arr(sc), arr(ss))
        // Disk cache for the next launch.
        save(p, mapOf("auth" to auth, "lc" to lcTxt, "ls" to lsTxt,
            "vc" to vc, "vs" to vs, "sc" to sc, "ss" to ss))
        catalog
    }
    private fun build(p: Profile, auth: String, lcA: JSONArray, lsA: JSONArray,
                      vcA: JSONArray, vsA: JSONArray, scA: JSONArray, ssA: JSONArray): Catalog {
        val server = normalizeServer(p.server)
        // An exp_date that is absent, blank or JSON null is shown as "unlimited".
        val exp = JSONObject(auth).optJSONObject("user_info")?.opt("exp_date")?.toString().orEmpty()
            .let { if (it.isBlank() || it == "null") "unlimited" else it }
        val live = (0 until lsA.length()).map { lsA.getJSONObject(it) }.map { o ->
            val id = str(o, "stream_id")
            Channel(id, str(o, "name"), str(o, "stream_icon"), str(o, "category_id"),
                "$server/live/${enc(p.user)}/${enc(p.pass)}/$id")
        }
        // Film URLs add ".ext" from container_extension.
        val vods = (0 until vsA.length()).map { vsA.getJSONObject(it) }.map { o ->
            val id = str(o, "stream_id"); val ext = str(o, "container_extension").ifBlank { "" }
            Vod(id, str(o, "name"), str(o, "stream_icon"), str(o, "category_id"),
                "$server/movie/${enc(p.user)}/${enc(p.pass)}/$id.$ext",
                str(o, "rating"))
        }
        // Series carry no stream URL; their playable episodes come from episodes().
        val series = (0 until ssA.length()).map { ssA.getJSONObject(it) }.map { o ->
            SeriesItem(str(o, "series_id"), str(o, "name"), str(o, "cover"),
                str(o, "category_id"), str(o, "plot"), str(o, "rating"))
        }
        fun cats(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }
            .map { Category(str(it, "category_id"), str(it, "category_name")) }
        return Catalog(cats(lcA), live, cats(vcA), vods, cats(scA), series, exp)
    }
    /** Plain no-cache GET of a JSON text; null on a non-200 answer or any error. */
    suspend fun fetchPresetsJson(url: String): String? = withContext(Dispatchers.IO) {
        try {
            (URL(url).openConnection() as HttpURLConnection).run {
                connectTimeout = 6000; readTimeout = 6000
                setRequestProperty("Cache-Control", "no-cache")
                if (responseCode != 200) null
                else inputStream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) { null }
    }

    suspend fun vodInfo(p: Profile, id: String): VodInfo? = withContext(Dispatchers.IO) {
        // In-memory cache avoids refetching the same film's info.
        val ck = p.server + "|" + p.user + "|" + id
        // The key leaves out type and pass, and it is checked before the M3U test.
        viCache[ck]?.let { return@withContext it }
        if (p.type == "") return@withContext null   // M3U: no per-item metadata
        try {
            val url = normalizeServer(p.server) +
                "/player_api.php?username=${enc(p.user)}&password=${enc(p.pass)}" +
                "&action=get_vod_info&vod_id=$id"
            // A reply without "info" returns null and is not cached, so the next call asks again.
            val info = JSONObject(get(url)).optJSONObject("info") ?: return@withContext null
            // exact minutes from duration_secs, else the HH:MM:SS field.
            val secs = str(info, "duration_secs").toLongOrNull()
            // duration_secs 5430 gives 90. If it is absent or under 60 seconds, "01:32:10" gives
            // 1*60+32 = 92.
            val runtime = (secs?.div(60)?.toInt() ?: 0).let {
                if (it != 0) it else {
                    val parts = str(info, "duration").split(":").mapNotNull { p -> p.trim().toIntOrNull() }
                    if (parts.size == 3) parts[0] * 60 + parts[1] else 0
                }
            }
            // "2019-05-01" gives "2019". The year field is used only when releasedate is blank,
            // and the result is kept only if it is four digits.
            val year = str(info, "releasedate").take(4).ifBlank { str(info, "year") }.takeIf { it.length == 4 && it.all(Char::isDigit) }.orEmpty()
            VodInfo(
                str(info, "plot").ifBlank { str(info, "description") }.trim(),
                str(info, "rating").ifBlank { str(info, "") },
                year,
                runtime,
                str(info, "genre").trim()
            ).also { w ->
                if (viCache.size > 100) viCache.clear()   // bound the cache
                // Once the map holds more than 100 entries it is emptied entirely, then this entry
                // is added.
                viCache[ck] = w
            }
        } catch (e: Exception) { null }
    }
    private val viCache = ConcurrentHashMap<String, VodInfo>()
    private val epCache = ConcurrentHashMap<String, List<Episode>>()
    /**
     * Returns only lists stored by a successful, non-empty episodes() call. It gives null for a
     * null profile or a series not yet fetched.
     */
    fun cachedEpisodes(p: Profile?, seriesId: String): List<Episode>? = p?.let { epCache[it.server + "|" + it.user + "|" + seriesId] }
    // Titles may arrive base64-encoded; the decoded text is used only when it
    // reads as clean text, otherwise the original is kept.
    private fun decodeTitle(s: String): String {
        if (s.isBlank()) return ""
        // Only strings in the base64 alphabet, with at most two trailing '=', are tried.
        if (!Regex("^[A-Za-z0-9+/]+={0,2}$").matches(s)) return s
        return runCatching {
            // Bad padding makes Base64.decode throw, and getOrDefault then keeps the original.
            val out = String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)
            // Output with U+FFFD (invalid UTF-8) or control characters other than newline is
            // rejected in favour of the original.
            if (out.isNotBlank() && out.none {
                it == '\uFFFD' || (it.isISOControl() && it != '\n')
            }) out
            else s
        }.getOrDefault(s)
    }

    /** Short EPG for a live channel (Xtream only); M3U profiles get an empty
     *  list. Results are cached for 4 minutes. */
    suspend fun epg(p: Profile, streamId: String): List<Epg> = withContext(Dispatchers.IO) {
        if (p.type == "") return@withContext emptyList()
        val ck = p.server + "|" + p.user + "|" + streamId
        val now = System.currentTimeMillis()
        // A cached entry younger than 4 minutes is returned as is; older ones are refetched and
        // overwritten.
        epgCache[ck]?.let { (t, v) -> if (now - t < EPG_MS) return@withContext v }
        try {
            val url = normalizeServer(p.server) +
                "/player_api.php?username=${enc(p.user)}&password=${enc(p.pass)}" +
                "&action=get_short_epg&stream_id=$streamId&limit=3"
            val arr = JSONObject(get(url)).optJSONArray("epg_listings") ?: JSONArray()
            // The EPG timestamps are in seconds, so now is converted before comparing.
            val nowS = now / 1000
            // Entries without numeric start and stop times, or with an empty title after decoding,
            // are dropped. Programmes that have already ended are filtered out below.
            val list = (0 until arr.length()).map { arr.getJSONObject(it) }.mapNotNull {
                val s = str(it, "start_timestamp").toLongOrNull() ?: return@mapNotNull null
                val e = str(it, "stop_timestamp").toLongOrNull() ?: return@mapNotNull null
                val t = decodeTitle(str(it, "title")).trim()
                if (t.isEmpty()) null else Epg(t, s, e)
            }.filter { it.stop > nowS }.sortedBy { it.start }
            // Failures skip this step and return an empty list uncached, so the next call retries.
            if (epgCache.size > 300) epgCache.clear()   // bound the cache
            epgCache[ck] = now to list
            list
        } catch (e: Exception) { emptyList() }
    }

    /**
     * Unlike vodInfo and epg, this has no M3U check and lets HTTP and JSON errors propagate.
     */
    suspend fun episodes(p: Profile, seriesId: String): List<Episode> = withContext(Dispatchers.IO) {
        val server = normalizeServer(p.server)
        val api = server + "/player_api.php?username=" + enc(p.user) + "&password=" + enc(p.pass) + "&action=get_series_info&series_id=" + seriesId
        val eps = JSONObject(get(api)).optJSONObject("episodes") ?: return@withContext emptyList()
        val out = mutableListOf<Episode>()
        // Keys of "episodes" are season labels. A season whose value is not an array is skipped.
        for (season in eps.keys()) {
            val inSeason = eps.optJSONArray(season) ?: continue
            for (i in 0 until inSeason.length()) {
                val o = inSeason.getJSONObject(i)
                val id = str(o, "id"); val ext = str(o, "container_extension").ifBlank { "" }
                // season falls back to the numeric key, else 1; episode_num falls back to the
                // 1-based position in that season.
                out += Episode(id, str(o, "title"), o.optInt("season", season.toIntOrNull() ?: 1),
                    o.optInt("episode_num", i + 1),
                    "$server/series/${enc(p.user)}/${enc(p.pass)}/$id.$ext",
                    o.optJSONObject("info")?.let { str(it, "movie_image") }.orEmpty())
            }
        }
        // Sorted by season and then by episode number. An empty result is not cached.
        out.sortedWith(compareBy({ it.season }, { it.num })).also { if (it.isNotEmpty()) epCache[p.server + "|" + p.user + "|" + seriesId] = it }
    }

}
