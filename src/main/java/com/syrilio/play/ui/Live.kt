/*
 * Chooses what the live screen shows from a Load state. Ready hands its c value and the other
 * arguments to LiveContent, Fail shows a centered error text, and every other state shows a
 * centered spinner, all inside a forced left-to-right layout.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import com.syrilio.play.R
import com.syrilio.play.data.Profile
import com.syrilio.play.data.Store
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.syrilio.play.data.Channel
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.syrilio.play.data.Category
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.setValue
import com.syrilio.play.data.Epg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val FAV = "__fav"
internal val listStateHolder: LazyListState? = null

// Turns an HLS playlist URL (.m3u8) into the matching .ts URL; other URLs pass through unchanged.
internal fun tsUrl(u: String) = if (u.endsWith(".m3u8")) u.removeSuffix(".m3u8") + ".ts" else u

/**
 * Only the Ready branch uses store, profile, favs, onFav, initialId and onExit; the other branches
 * ignore them.
 */
@Composable
fun LiveScreen(
    load: Load, store: Store, profile: Profile?, favs: Set<String>,
    onFav: (String) -> Unit, initialId: String, onExit: () -> Unit
) {
    // Keep the screen laid out left-to-right regardless of the locale's direction.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
    // Because of the else branch, any Load subtype other than Ready and Fail shows the spinner.
    when (load) {
        is Load.Ready -> LiveContent(load.c, store, profile, favs, onFav, initialId, onExit)
        is Load.Fail -> Box(
            Modifier.fillMaxSize().safeDrawingPadding(),
            contentAlignment = Alignment.Center
        ) {
            // The error box uses safeDrawingPadding, so the text stays clear of system bars and
            // cutouts. When load.auth is true it shows err_auth; otherwise it shows err_net.
            Text(
                stringResource(
                    if (load.auth) R.string.err_auth
                    else R.string.err_net
                )
            )
        }
        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // This box has no safeDrawingPadding, so the spinner centers on the full screen.
            CircularProgressIndicator(color = Neon)
        }
    }
    }
}

/*
 * Shows a live video surface in Compose. An ExoPlayer is hosted in a PlayerView with the view's
 * own controller and buffering spinner turned off. Compose then draws a loading indicator or an
 * error message with a retry button over the video. A separate helper toggles a channel's lock in
 * the Store and writes the new locked set into a MutableState so readers recompose.
 */

// Toggles the channel's lock and publishes the store's new set of locked ids.
private fun toggleChannelLock(store:Store, channel: Channel, state: MutableState<Set<String>>){
    store.toggleLock(channel.id)
    // The set is read back from the store after the toggle, so the state matches what the store
    // now holds instead of being edited on its own.
    state.value = store.locked()
}

@Composable
internal fun VideoSurface(
    player: ExoPlayer,
    isLoading: Boolean,
    hasError: Boolean,
    modifier: Modifier,
    shape: Shape = RoundedCornerShape(0.dp),
    onRetry: () -> Unit
) {
    // Clipping comes before the background so both the black fill and the video take the given
    // shape. The default zero-radius corners give a plain rectangle.
    Box(modifier.clip(shape).background(Color.Black)) {
        // The factory builds the view once. The update block runs on recomposition and rebinds the
        // player, so a different ExoPlayer can be passed in without recreating the PlayerView.
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    this.player = player
                    useController = false
                    // Buffering is shown by the Compose spinner below, so the built-in one is
                    // hidden to avoid showing two indicators.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    // With focus turned off, the video view never takes focus away from Compose
                    // controls such as the retry button.
                    isFocusable = false
                    defaultFocusHighlightEnabled = false
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { it.player = player }
        )
        // The error state takes priority. When both flags are true, only the error panel is shown.
        if (isLoading && !hasError) {
            CircularProgressIndicator(
                Modifier.align(Alignment.Center).size(38.dp),
                color = Neon,
                strokeWidth = 3.dp
            )
        }
        if (hasError) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.play_error),
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(10.dp))
                // The click area and the translucent background both use the same 50% rounded
                // shape, so they match.
                Box(
                    Modifier.tvClick(RoundedCornerShape(50), onClick = onRetry)
                        .background(Color.White.copy(.2f), RoundedCornerShape(50))
                        .padding(horizontal = 18.dp, vertical = 8.dp)

                ) {
                    Text(stringResource(R.string.retry), color = Color.White)
                }
            }
        }
    }
}

/*
 * Draws the live TV panel: a header with back, title, move counter and search, then a category
 * column beside a channel list. All data and choices come from the caller through parameters and
 * callbacks, and the panel keeps only scroll states, a search focus requester and a coroutine
 * scope. When `moving` holds a channel id, the frame's preview key handler turns up, down, confirm
 * and digit keys into move callbacks before any row sees them. When `moving` is null, each channel
 * row handles its own keys: confirm opens the channel, long press calls `onChannelLongClick`, and
 * Period or Comma calls `onMoveStep(0)`. Focus starts on the row matching `selectedChannelId`
 * through `rowRequester`, and returns there after a category is picked.
 */

// ============================================================================
// CANLI TV
// ============================================================================

@Composable
internal fun LivePanel(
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
                    value = query, onChange = onQueryChange,
                    editing = searchEnabled,
                    onEditing = onSearchEnabledChange,
                    placeholder = stringResource(R.string.search),
                    leadingIcon = { Icon(Icons.Rounded.Search, contentDescription = null) },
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
                    val isFav = "L:${channel.id}" in favoriteIds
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
                                        // Only when no move is running: Period or Comma calls
                                        // `onMoveStep(0)` on KeyDown and consumes both halves of
                                        // the press.
                                        if (
                                            key.key == Key.Period ||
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
                                    onLong = { onChannelLongClick(channel) },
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
                                model = channel.icon.takeIf { it.isNotBlank() }
                                    ?: R.drawable.ic_fg,
                                contentDescription = null,
                                placeholder = painterResource(R.drawable.ic_fg),
                                error = painterResource(R.drawable.ic_fg),
                                fallback = painterResource(R.drawable.ic_fg),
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

/** Display names as the panel shows them: runs of blanks folded to one space, ends trimmed. */
internal object Formatters {
    fun name(s: String): String = s.replace(Regex("\\s+"), " ").trim()
}

/**
 * Focus look of a panel row whose own content takes the focus: glow and scale while it holds
 * focus, onFocus when it gains it, onLongClick for a touch long press on the row's edge, and
 * extra (focus requester, focus properties, keys) placed in front.
 */
internal fun Modifier.tvfocus(
    shape: Shape,
    focusedScale: Float,
    onFocus: () -> Unit,
    onLongClick: () -> Unit,
    extra: Modifier = Modifier
): Modifier = this.then(extra)
    .onFocusChanged { if (it.hasFocus) onFocus() }
    .tvFocusFx(shape, focusedScale)
    .pointerInput(onLongClick) { detectTapGestures(onLongPress = { onLongClick() }) }

// Attaches the requester only when cond holds.
internal fun Modifier.focusRequesterIf(cond: Boolean, req: FocusRequester): Modifier =
    if (cond) this.focusRequester(req) else this

/*
 * Draws the pieces of a channel list screen: a focusable channel row and a selectable chip, both
 * tinted with the accent colour from LocalAccent and the shared Ink and Neon colours. ChannelRow
 * sends clicks and long presses through tvClick, and can catch the right-arrow key for onRight
 * before anything else handles it. When reordering is on, the row swaps its playing indicator for
 * up, down and confirm controls, which report to the caller through onMove and onConfirmReorder.
 * Chip wraps a Material3 FilterChip whose colours and border change with its selected flag.
 */

// Draws one channel row with its logo or initials, name and state icons.
@Composable
internal fun ChannelRow(
    ch: Channel,
    active: Boolean,
    isFav: Boolean,
    isLocked: Boolean,
    reordering: Boolean,
    requester: FocusRequester? = null,
    onClick: () -> Unit, onLongPress: () -> Unit,
    onMove: (Int) -> Unit,
    onConfirmReorder: () -> Unit,
    number: Int = 0,
    onRight: (() -> Unit)? = null
) {
    // Accent colour read once and reused for the active background, the star, the playing
    // indicator and the confirm tick.
    val a = LocalAccent.current
    val shape = RoundedCornerShape(16.dp)
    // The key handler comes before tvClick in the chain, so a DirectionRight key down that it
    // consumes by returning true does not go on. The background picks reordering first, then
    // active, then idle, so an active row being reordered shows Neon at 0.22 alpha, not the
    // accent.
    Row(
        Modifier.fillMaxWidth()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onPreviewKeyEvent { ev ->
                // Sağ tuşu: onRight verilmişse onu çağır ve olayı tüket.
                if (onRight != null && ev.key == Key.DirectionRight && ev.type == KeyEventType.KeyDown) { onRight.invoke(); true } else false
            }.tvClick(shape, onClick, onLongPress)
            .background(if (reordering) Neon.copy(alpha = 0.22f) else if (active) a.copy(alpha = 0.2f) else Ink.copy(alpha = 0.05f), shape)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The default number of 0, or any negative value, hides the number column. The fixed 34dp
        // width with end alignment keeps channel names lined up whether the number has one digit
        // or three.
        if (number > 0) {
            Text(number.toString(), Modifier.width(34.dp),
                color = Ink.copy(alpha = 0.5f), fontSize = 12.sp, textAlign = TextAlign.End)
            Spacer(Modifier.width(8.dp))
        }
        // A 44dp white tile holds the logo, padded 4dp and scaled with Fit so the whole image
        // shows. A blank or whitespace-only icon URL falls back to the channel initials at 34dp.
        Box(
            Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            if (ch.icon.isNotBlank()) {
                AsyncImage(
                    model = ch.icon, contentDescription = null,
                    modifier = Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit
                )
            } else Initials(ch.name, 34.dp)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the name take all leftover width and pushes the status icons to the
        // row's end. Long names wrap to two lines and then end with an ellipsis.
        Text(
            ch.name, modifier = Modifier.weight(1f), fontSize = 14.sp,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2, overflow = TextOverflow.Ellipsis
        )
        // Status icons appear in a fixed order: favourite star, lock, then the playing indicator
        // or the reorder controls.
        if (isFav) Icon(Icons.Rounded.Star, null, modifier = Modifier.size(18.dp), tint = a)
        if (isLocked) {
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Rounded.Lock, null, modifier = Modifier.size(18.dp), tint = Ink.copy(alpha = 0.65f))
        }
        // The playing indicator is hidden while reordering, because the reorder controls take its
        // place.
        if (active && !reordering) {
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Rounded.GraphicEq, null, modifier = Modifier.size(20.dp), tint = a)
        }
        // Each 30dp circular control has its own clickable, apart from the row's tvClick. The up
        // arrow sends -1 and the down arrow sends +1 to onMove, and the tick calls
        // onConfirmReorder.
        if (reordering) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Rounded.KeyboardArrowUp, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onMove(-1) })
            Icon(Icons.Rounded.KeyboardArrowDown, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onMove(1) })
            Icon(Icons.Rounded.Check, null,
                modifier = Modifier.size(30.dp).clip(CircleShape).clickable { onConfirmReorder() },
                tint = a)
        }
    }
}

@Composable
private fun Chip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Selected chips get a 0.25-alpha accent fill and a 0.6-alpha accent border. Unselected chips
    // use faint Ink, and the border is always built as enabled.
    val a = LocalAccent.current
    FilterChip(
        selected = selected, onClick = onClick,
        label = { Text(text, fontSize = 13.sp) },
        shape = RoundedCornerShape(12.dp),
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = a.copy(alpha = 0.25f),
            selectedLabelColor = Ink,
            containerColor = Ink.copy(alpha = 0.06f),
            labelColor = Ink.copy(alpha = 0.7f)
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true, selected = selected,
            borderColor = Ink.copy(alpha = 0.15f), selectedBorderColor = a.copy(alpha = 0.6f)
        )
    )
}

/*
 * Shows a compact "now / next" guide strip for a list of Epg entries, with a progress bar under
 * the entry airing now. The composable keeps its own clock in epoch seconds and refreshes it with
 * a looping effect. Each recomposition scans the list in order to find the current and following
 * entries. Because the first match in list order wins, an unsorted list can yield a "next" entry
 * that is not the soonest one.
 */

// Formats epoch seconds as a local "HH:mm" time.
private fun hm(sec: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(sec * 1000))

@Composable
internal fun NowNext(list: List<Epg>, fg: Color, muted: Color) {
    // An empty list draws nothing, and this return happens before remember and LaunchedEffect, so
    // no clock loop is started.
    if (list.isEmpty()) return
    // The clock is kept in seconds to match the Epg start and stop units that hm multiplies by
    // 1000.
    var now by remember { mutableLongStateOf(System.currentTimeMillis() / 1000) }
    // Refresh the current time every 20 seconds so the progress and entries advance.
    LaunchedEffect(Unit) {
        // The loop stops only when the effect leaves composition, because the Unit key means it is
        // launched once and never restarted.
        while (true) {
            delay(20_000L)
            now = System.currentTimeMillis() / 1000
        }
    }
    // The interval is half-open, so with start 100, stop 200 and now 200 no entry is current.
    val current = list.firstOrNull { it.start <= now && now < it.stop }
    // With a current entry, any later entry qualifies even after a gap, for example one starting
    // at 230 after a stop of 200. Without one, the first entry starting at or after now is taken.
    val next = list.firstOrNull { it.start >= (current?.stop ?: now) && it !== current }
    val accent = LocalAccent.current
    Column(modifier = Modifier.padding(top = 4.dp)) {
        if (current != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.now),
                    color = accent, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                // With fill = false the title shrinks to fit, so the time range after it stays
                // visible.
                Text(
                    current.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = fg, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    hm(current.start) + "\u2013" + hm(current.stop),
                    color = muted, fontSize = 12.sp,
                )
            }
            // For start 1000, stop 4600 and now 2800, progress is 1800 / 3600 = 0.5. The
            // coerceAtLeast(1) keeps a zero-length entry from dividing by zero.
            val progress = ((now - current.start).toFloat() /
                (current.stop - current.start).coerceAtLeast(1L)).coerceIn(0f, 1f)
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp)),
                color = accent,
                trackColor = muted.copy(alpha = 0.25f),
            )
        }
        if (next != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.next),
                    color = muted, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    next.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = muted, fontSize = 13.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(8.dp))
                // Only the start time is shown for the next entry.
                Text(hm(next.start), color = muted, fontSize = 12.sp)
            }
        }
    }
}
