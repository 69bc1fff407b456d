/*
 * Turns M3U playlist text into a Catalog. Each #EXTINF line sets the name, logo and group used by
 * every URL line after it. Each URL line becomes a Channel whose id is "m" plus a running index.
 * Each group becomes a Category once, in the order it first appears.
 */
package com.syrilio.play.data

object M3u {
    fun parse(text: String): Catalog {
        val cats = linkedMapOf<String, Category>()
        val channels = mutableListOf<Channel>()
        val attrRegex = Regex("([\\w-]+)=\"([^\"]*)\"")
        var curGroup = ""
        var curName = ""
        var curLogo = ""
        var idx = 0

        text.lineSequence().forEach { raw ->
            val line = raw.trim()
            when {
                line.startsWith("#EXTINF") -> {
                    val attrs = attrRegex.findAll(line).associate { it.groupValues[1] to it.groupValues[2] }
                    curLogo = attrs["tvg-logo"].orEmpty()
                    curGroup = attrs["group-title"] ?: "Other"
                    curName = line.replace(attrRegex, "").substringAfter(",").trim()
                }
                line.isNotEmpty() && !line.startsWith("#") -> {
                    // Name, logo and group are never reset, so a URL that comes before any #EXTINF
                    // gets an empty name and an empty group.
                    if (cats[curGroup] == null) cats[curGroup] = Category(curGroup, curGroup)
                    channels.add(Channel("m${idx}", curName, curLogo, curGroup, line))
                    idx++
                }
            }
        }
        return Catalog(cats.values.toList(), channels)
    }
}
