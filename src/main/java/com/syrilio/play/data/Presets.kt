/*
 * Supplies server presets: a built-in list, a parser for preset JSON and a parser for an update
 * notice. Both parsers return null or an empty list on bad input instead of throwing.
 */
package com.syrilio.play.data

import org.json.JSONArray
import org.json.JSONObject

object Presets {
    const val REMOTE_URL = "https://presets.example/"

    // بنود الجاهزية المدمجة في التطبيق
    val builtIn = listOf(
        Preset("شامنا", "http://server1.example:2082"),
        Preset("لووك", "http://server2.example:80"),
        Preset("اسمر", "http://server3.example:8080"),
        Preset("زاين", "http://server4.example:8080"),
        Preset("بلوو", "http://server5.example:8080"),
        Preset("بابلو", "http://server6.example:80"),
    )

    // يقرأ كائن "update" ويعيد null إذا لم يكن الرابط صالحاً
    fun parseUpdate(json: String): UpdateInfo? {
        return try {
            val o = JSONObject(json.trim()).optJSONObject("update")
            val url = o?.optString("url")?.trim() ?: ""
            if (o != null && url.startsWith("http")) {
                UpdateInfo(
                    o.optLong("versionCode", 0L),
                    o.optString("versionName"),
                    url,
                    o.optString("notes"),
                    o.optBoolean("force", false),
                )
            } else null
        } catch (_: Exception) {
            null
        }
    }

    // يُحلّل صيغتين: مصفوفة مباشرة [..] أو كائن {servers:[..]}
    fun parse(json: String): List<Preset> {
        return try {
            val text = json.trim()
            if (text.isEmpty()) return emptyList()
            // JSON that is neither an array nor an object with a "servers" array gives an empty
            // list.
            val arr = if (text.startsWith("[")) JSONArray(text)
                      else JSONObject(text).optJSONArray("servers") ?: JSONArray()
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                val url = o.optString("url").trim()
                val name = o.optString("name").trim().ifEmpty { url }
                if (url.startsWith("http")) Preset(name, url.trimEnd('/')) else null
            }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
