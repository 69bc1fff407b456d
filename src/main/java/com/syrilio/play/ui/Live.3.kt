/*
 * Draws the live TV panel: a header with back, title, move counter and search, then a category
 * column beside a channel list. All data and choices come from the caller through parameters and
 * callbacks, and the panel keeps only scroll states, a search focus requester and a coroutine
 * scope. When `moving` holds a channel id, the frame's preview key handler turns up, down, confirm
 * and digit keys into move callbacks before any row sees them. When `moving` is null, each channel
 * row handles its own keys: confirm opens the channel, long press calls `onChannelLongClick`, and
 * FullStop or Comma calls `onMoveStep(0)`. Focus starts on the row matching `selectedChannelId`
 * through `rowRequester`, and returns there after a category is picked.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.R
import com.syrilio.play.data.Category
import com.syrilio.play.data.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ============================================================================
// CANLI TV
// ============================================================================

@Composable
private fun LivePanel(
    modifier: Modifier,
    light: Boolean,
    categories: List<Category>,
    selectedCategory: String?,
    onCategorySelected: (String?) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    channels: List<Channel>,
    selectedChannelId: String?,
    lastChannelId: String?,
    favoriteIds: Set<String>,
    hiddenIds: Set<String>,
    moving: String?,
    state: LazyListState,
    rowRequester: FocusRequester,
    marker: Int,
    onChannelClick: (Channel) -> Unit,
    onChannelLongClick: (Channel) -> Unit,
    onMoveStep: (Int) -> Unit,
    onMoveDone: () -> Unit,
    onBack: () -> Unit,
    movePosition: Int,
    moveTotal: Int,
    onMoveDigit: (Int) -> Unit,
    searchEnabled: Boolean,
    onSearchEnabledChange: (Boolean) -> Unit
) {
    // Attached to the header search button, so the first channel row can send focus up to it.
    val searchFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // The channel list scrolls with this locally remembered state, not the `state` parameter, so
    // all scroll calls below act on `listState`.
    val listState = rememberLazyListState()
    val catState = rememberLazyListState()

    // Kategori listesi başında "Tümü" ve "Favoriler" sahte kategorileri.
    val allCats = remember(categories) {
        // The two pseudo categories go first, so they always head the column.
        buildList {
            // The empty id is the "all" entry; the item code below maps it to the R.string.all
            // label instead of `name`.
            add(Category(id = "", name = ""))
            // The `__fav` id is the favorites entry; the empty-state icon also checks this id to
            // choose the star.
            add(Category(id = "__fav", name = ""))
            addAll(categories)
        }.distinctBy { it.id }
    }

    // Recomputed only when the list or the selected id changes; -1 when the selected channel is
    // not in `channels`, and then no row gets `rowRequester`.
    val activeIndex = remember(channels, selectedChannelId) {
        channels.indexOfFirst { it.id == selectedChannelId }
    }

    // Kanal listesi: odak burada başlar; seçili kanal görünür kalsın.
    LaunchedEffect(Unit) {
        // Puts the selected row third from the top; for activeIndex 5 the list scrolls to item 3,
        // and for index 0 or 1 it clamps to 0. The effect is keyed on Unit, so it runs once with
        // the first composition's `activeIndex`.
        if (activeIndex >= 0) listState.scrollToItem(maxOf(activeIndex - 2, 0))
        // The wait gives the rows time to compose after the scroll, so the requester is attached
        // before the focus request.
        delay(150)
        // `requestFocus` throws when no composed node holds the requester, for example when
        // activeIndex is -1, and `runCatching` absorbs that.
        runCatching { rowRequester.requestFocus() }
    }

    // Taşıma sırasında hedef satır görünür alanın içinde kalsın.
    LaunchedEffect(moving, activeIndex) {
        // Runs again on every move step, because a step changes `activeIndex`.
        if (moving != null && activeIndex >= 0) {
            // Checks only the items laid out now, so a row scrolled out of the layout counts as
            // not shown.
            val shown = listState.layoutInfo.visibleItemsInfo.any { it.index == activeIndex }
            // The first and last visible items are excluded because they may be only partly on
            // screen. For visible items 4..12, index 4 or 12 is not inner and scrolls to 2 or 10,
            // while index 8 stays put.
            val inner = shown && activeIndex > (listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0)
                && activeIndex < (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
            // Uses the same two-rows-above offset as the initial scroll, but animated.
            if (!inner) listState.animateScrollToItem(maxOf(activeIndex - 2, 0))
        }
    }

    // Panel çerçevesi; taşıma sırasında tuşlar burada yakalanır.
    val frameShape = RoundedCornerShape(26.dp)
    // This key handler sits on the panel's ancestor node, so its preview sees keys before the
    // focused row does.
    val box = modifier
        .clip(frameShape)
        .background(Color.White.copy(alpha = if (light) 0.95f else 0.8f))
        .border(1.dp, Ink.copy(alpha = 0.09f), frameShape)
        .onPreviewKeyEvent { key ->
            if (moving == null) return@onPreviewKeyEvent false
            // Each handled branch returns true for both KeyDown and KeyUp, so no other handler
            // sees either half of the press.
            when {
                // Up moves the channel one place earlier and down one place later; the caller
                // decides what a step means.
                key.key == Key.DirectionUp -> {
                    if (key.type == KeyEventType.KeyDown) onMoveStep(-1)
                    true
                }

                key.key == Key.DirectionDown -> {
                    if (key.type == KeyEventType.KeyDown) onMoveStep(1)
                    true
                }

                // Confirm ends the move on KeyUp, not KeyDown; the KeyDown is still consumed.
                key.key == Key.DirectionCenter || key.key == Key.Enter ||
                        key.key == Key.NumPadEnter -> {
                    if (key.type == KeyEventType.KeyUp) onMoveDone()
                    true
                }

                // Left and right are swallowed during a move, so focus cannot leave the channel
                // list.
                key.key == Key.DirectionLeft || key.key == Key.DirectionRight -> true

                else -> {
                    // Digit keys go to `onMoveDigit` on KeyDown; other keys return false and keep
                    // their normal handling.
                    val digit = digitOf(key.key)
                    if (digit != null) {
                        if (key.type == KeyEventType.KeyDown) onMoveDigit(digit)
                        true
                    } else false
                }
            }
        }

    // Read once for the header and category items; each channel row reads it again itself.
    val accent = LocalAccent.current
    Column(box) {
        // Üst başlık: geri · başlık · taşıma göstergesi · arama.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button. The click modifier comes before the background, so its shape and
            // behaviour wrap the drawn circle.
            Box(
                Modifier
                    .size(42.dp)
                    .tvClick(shape = CircleShape, onClick = onBack)
                    .background(Ink.copy(alpha = 0.08f), CircleShape),
                Alignment.Center
            ) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = null)
            }
            Spacer(Modifier.width(12.dp))
            Text(
                stringResource(R.string.live),
                fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif
            )
            // The weighted spacer pushes the move counter and search button to the right edge.
            Spacer(Modifier.weight(1f))

            // Taşıma sırasında konum / toplam.
            if (movePosition > 0) {
                Text(
                    "${stringResource(R.string.move_pos)} $movePosition / $moveTotal",
                    fontSize = 15.sp, fontWeight = FontWeight.Bold, color = accent
                )
                Spacer(Modifier.width(12.dp))
            }
            // Pressing search only calls `onSearchEnabledChange(true)`; the text field below reads
            // `searchEnabled` to turn itself on.
            Box(
                Modifier
                    .size(42.dp)
                    .focusRequester(searchFocus)
                    .tvClick(shape = CircleShape, onClick = { onSearchEnabledChange(true) })
                    .background(Ink.copy(alpha = 0.08f), CircleShape),
                Alignment.Center
            ) {
                Icon(Icons.Rounded.Search, contentDescription = null)
            }
        }

        Row(
            Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Sütun 1: kategoriler.
            LazyColumn(
                Modifier
                    .weight(0.36f)
                    .fillMaxHeight(),
                state = catState,
                contentPadding = PaddingValues(10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // LazyColumn keys must be unique, and the distinctBy above keeps the first entry
                // for each id, so a loaded category with id "" or "__fav" is dropped instead of
                // clashing with the pseudo entries.
                items(allCats, key = { it.id }) { cat ->
                    val isActive = cat.id == selectedCategory
                    // Pseudo categories get localized labels; real ones show their formatted name.
                    val text = when (cat.id) {
                        "" -> stringResource(R.string.all)
                        "__fav" -> stringResource(R.string.favorites)
                        else -> Formatters.name(cat.name)
                    }
                    // The active category is filled with the accent and drawn with white bold
                    // text.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .tvClick(
                                shape = RoundedCornerShape(12.dp),
                                onClick = {
                                    onCategorySelected(cat.id)
                                    // Seçimden sonra odak kanal listesine geçer.
                                    scope.launch {
                                        // Same delay as the first focus request, so the filtered
                                        // channel list can recompose before focus moves to the
                                        // selected row.
                                        delay(150)
                                        // If the selected channel is not in the new list, no row
                                        // holds the requester and the failure is absorbed.
                                        runCatching { rowRequester.requestFocus() }
                                    }
                                }
                            )
                            .background(
                                if (isActive) accent
                                else Ink.copy(alpha = 0.06f),
                                RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 14.dp, vertical = 12.dp)
                    ) {
                        Text(
                            text,
                            fontSize = 15.sp,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Medium,
                            color = if (isActive) Color.White else Ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }

            // A one dp vertical divider between the two columns.
            Box(
                Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Ink.copy(alpha = 0.08f))
            )

            // Sütun 2: kanallar.
            Column(
                Modifier
                    .weight(0.64f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Search text and its enabled state are both owned by the caller; this field only
                // reports changes.
                TvField(
                    value = query, onValueChange = onQueryChange,
                    enabled = searchEnabled,
                    onSearchEnabledChange = onSearchEnabledChange,
                    placeholder = stringResource(R.string.search),
                    leading = { Icon(Icons.Rounded.Search, contentDescription = null) },
                    shape = RoundedCornerShape(18.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                )

                // The empty message is drawn above the list, which still composes but has no rows.
                // The star icon appears only for the favorites category, and the hint depends on
                // whether a query is typed.
                if (channels.isEmpty()) {
                    EmptyState(
                        if (selectedCategory == "__fav") Icons.Rounded.Star else Icons.Rounded.LiveTv,
                        stringResource(R.string.empty),
                        stringResource(if (query.isNotBlank()) R.string.empty_search_hint else R.string.empty_live_hint)
                    )
                }

                LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Rows are keyed by channel id, so a row keeps its state while moves reorder
                    // the list; `index` drives both the label and the focus requester.
                    itemsIndexed(channels, key = { _, channel -> channel.id }) { index, channel ->
                    val rowAccent = LocalAccent.current
                    // These flags come from the caller's ids and sets; a channel can be selected,
                    // last, favorite and hidden at once.
                    val isSelected = channel.id == selectedChannelId
                    val isLast = channel.id == lastChannelId
                    val isFav = channel.id in favoriteIds
                    val isHidden = channel.id in hiddenIds
                    val isMoving = channel.id == moving
                    val shape = RoundedCornerShape(14.dp)
                    // Numbers come from list position, so they change as channels move; the first
                    // row shows "1".
                    val label = "${index + 1}"

                    Box(
                        Modifier
                            .fillMaxWidth()
                            .background(
                                when {
                                    // The moving tint wins over the selected tint when the same
                                    // row is both.
                                    isMoving -> rowAccent.copy(alpha = 0.2f)
                                    isSelected -> rowAccent.copy(alpha = 0.14f)
                                    else -> Ink.copy(alpha = 0.05f)
                                }, shape
                            )
                            .tvfocus(
                                shape = shape,
                                focusedScale = if (isMoving) 1f else 1.02f,
                                onFocus = { /* ok ile seçilir */ },
                                onLongClick = { onChannelLongClick(channel) },
                                extra = Modifier
                                    .focusRequesterIf(index == activeIndex, rowRequester)
                                    // İlk satırdan yukarı basınca odak arama butonuna geçer.
                                    .focusProperties { if (index == 0) up = searchFocus }
                                    .onPreviewKeyEvent { key ->
                                        if (moving != null) return@onPreviewKeyEvent false
                                        // Only when no move is running: FullStop or Comma calls
                                        // `onMoveStep(0)` on KeyDown and consumes both halves of
                                        // the press.
                                        if (
                                            key.key == Key.FullStop ||
                                            key.key == Key.Comma
                                        ) {
                                            // While moving, this handler returns false and the
                                            // panel handler has already taken the keys.
                                            if (key.type == KeyEventType.KeyDown) onMoveStep(0)
                                            true
                                        } else false
                                    }
                            )
                            .padding(horizontal = 10.dp, vertical = 9.dp)
                    ) {
                        // Onayda taşıma sürüyorsa bitirilir, yoksa kanal açılır.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .tvClick(
                                    shape = shape,
                                    onClick = {
                                        if (isMoving) onMoveDone() else onChannelClick(channel)
                                    }
                                )
                                .focusProperties { canFocus = false },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Sıra numarası.
                            Text(
                                label,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                color = if (isMoving || isLast) rowAccent
                                else Ink.copy(alpha = 0.45f),
                                modifier = Modifier.width(36.dp)
                            )
                            // A blank logo string uses the launcher drawable straight away; the
                            // same drawable stands in while loading, on error and for a null
                            // model.
                            AsyncImage(
                                model = channel.logo.takeIf { it.isNotBlank() }
                                    ?: R.drawable.ic_launcher_foreground,
                                contentDescription = null,
                                placeholder = painterResource(R.drawable.ic_launcher_foreground),
                                error = painterResource(R.drawable.ic_launcher_foreground),
                                fallback = painterResource(R.drawable.ic_launcher_foreground),
                                contentScale = ContentScale.Fit,
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Color.White.copy(alpha = 0.9f))
                            )
                            // Right padding on the name column keeps room for the status icons
                            // overlaid at the row's end.
                            Spacer(Modifier.width(10.dp))
                            Column(
                                Modifier
                                    .weight(1f)
                                    .padding(end = 76.dp)
                            ) {
                                Text(
                                    Formatters.name(channel.name), fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        }
                        // Aligned inside the Box, not the Row, so the icons sit over the reserved
                        // padding without pushing the name.
                        Row(Modifier.align(Alignment.CenterEnd)) {
                            // The visibility icon is the hidden marker, and it sits to the left of
                            // the favorite star.
                            if (isHidden) {
                                Icon(
                                    Icons.Rounded.Visibility, null, tint = rowAccent,
                                    modifier = Modifier.padding(end = 8.dp).size(14.dp)
                                )
                            }
                            if (isFav) Icon(
                                Icons.Rounded.Star, null, tint = rowAccent,
                                modifier = Modifier.padding(end = 10.dp).size(16.dp)
                            )
                        }
                    }
                }
            }
            }
        }
    }
}
