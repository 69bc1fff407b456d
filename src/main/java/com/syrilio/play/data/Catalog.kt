package com.syrilio.play.data

/** Categories and items of the catalog, plus the account expiry. */
data class Catalog(
    val liveCats: List<Category> = emptyList(), val live: List<Channel> = emptyList(),
    val vodCats: List<Category> = emptyList(), val vod: List<Vod> = emptyList(),
    val seriesCats: List<Category> = emptyList(), val series: List<SeriesItem> = emptyList(),
    val expiry: String = "",
)
