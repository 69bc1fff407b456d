/*
 * Provides the app's light theme, shared colours and Compose modifiers for TV remote navigation.
 * AppTheme builds a Material colour scheme from the chosen accent and publishes that accent
 * through LocalAccent, which Bubbles reads to tint its animated background. tvClick chains
 * remoteClick for select-key taps and holds, tvFocusFx for the focus scale and glow, a clip, and
 * combinedClickable for touch and mouse input. digitOf maps both top-row and numpad number keys to
 * digit values.
 */
package com.syrilio.play.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.Category
import kotlin.math.PI
import kotlin.math.sin

// --- Renkler / temeller (açık tema) ---
val Accents = listOf(
  Color(0xFF2DD4BF), Color(0xFF8B5CF6), Color(0xFFF97316),
  Color(0xFFF43F5E), Color(0xFF3B82F6)
)
val Bg = Color(0xFFEFF5F4)
val Panel = Color(0xFFFFFFFF)
val Ink = Color(0xFF0B1F1E)
val Neon = Color(0xFF00E5FF)
// Secondary text and thin divider lines: Ink at lower alpha.
val Muted = Ink.copy(alpha = 0.55f)
val RuleLine = Ink.copy(alpha = 0.12f)

/**
 * The default Accents[0] applies only where no AppTheme provider sits above the reader.
 */
val LocalAccent = compositionLocalOf { Accents[0] }

@Composable
fun AppTheme(accent: Color, content: @Composable () -> Unit) {
  val scheme = lightColorScheme(
    primary = accent, onPrimary = Color(0xFF031311),
    background = Bg, onBackground = Ink,
    surface = Panel, onSurface = Ink
  )
  MaterialTheme(colorScheme = scheme) {
    Surface(
      modifier = Modifier.fillMaxSize(), color = Bg, contentColor = Ink
    ) {
      // The accent is provided inside the Surface, so everything in content, including Bubbles,
      // sees the accent passed to AppTheme.
      CompositionLocalProvider(LocalAccent provides accent, content = content)
    }
  }
}

// ----------------- Yarı saydam cam panel -----------------

fun Modifier.glass(shape: Shape = RoundedCornerShape(24.dp)): Modifier =
  this
    .clip(shape)
    .background(Color.White.copy(alpha = 0.78f))
    .border(1.dp, Ink.copy(alpha = 0.09f), shape)

// ----------------- TV odak efekti: büyü + parlak glow çerçeve -----------------

fun Modifier.tvFocusFx(shape: Shape = RoundedCornerShape(20.dp), scaleTo: Float = 1.04f): Modifier = composed {
  // Focus is tracked separately for each modified element because composed remembers state per
  // call site; hasFocus also counts focus held by a child.
  var focused by remember { mutableStateOf(false) }
  // Scales from 1f to scaleTo over 120 ms; graphicsLayer scaling does not change the layout size,
  // so neighbouring items do not move.
  val scale by animateFloatAsState(if (focused) scaleTo else 1f, tween(120), label = "focusScale")
  this
    .onFocusChanged { focused = it.hasFocus }
    .graphicsLayer { scaleX = scale; scaleY = scale }
    .drawWithContent {
      // The content is drawn first so the tint and strokes below paint over it.
      drawContent()
      if (focused) {
        // Belirgin glow: yumuşak dış gölge + güçlü parlaklaşan dış çizgiler
        val outline = shape.createOutline(size, layoutDirection, this)
        // Fills the whole shape with a translucent dark tint, which slightly dims the focused
        // content.
        drawOutline(
          outline = outline,
          color = Color(0xFF021B22).copy(alpha = 0.22f)
        )
        // Wide, faint strokes are drawn before narrow, bright ones: i=4 gives 15 dp at alpha 0.10,
        // and i=1 gives 6 dp at alpha 0.40. The overlaps make the glow brightest near the edge.
        for (i in 4 downTo 1) {
          drawOutline(
            outline = outline,
            color = Neon.copy(alpha = 0.10f * (5 - i)),
            style = Stroke(
              width = (3 + i * 3).dp.toPx()
            )
          )
        }
        // A solid 3 dp line marks the exact edge on top of the glow.
        drawOutline(
          outline = outline,
          color = Neon,
          style = Stroke(width = 3.dp.toPx())
        )
      }
    }
}

// Uzaktan kumanda seçim tuşları: kısa basış -> KeyUp'ta onClick,
// basılı tutma (tekrarlanan KeyDown) -> varsa bir kez onLong.
fun Modifier.remoteClick(onLong: (() -> Unit)?, onClick: () -> Unit): Modifier = composed {
    // One-element arrays act as mutable holders that survive recomposition, and writing to them
    // never triggers a recomposition.
    val holding = remember { booleanArrayOf(false) }
    val longFired = remember { booleanArrayOf(false) }
    // rememberUpdatedState lets the long-lived key handler always call the latest lambdas.
    val curClick = rememberUpdatedState(onClick)
    val curLong = rememberUpdatedState(onLong)
    this.onPreviewKeyEvent { e ->
      // Enter / D-pad orta / Select / Boşluk ve gamepad A tuşu
      val mapped = e.key == Key.Enter || e.key == Key.DirectionCenter ||
          e.key == Key.ButtonSelect || e.key == Key.Spacebar || e.key == Key.ButtonA
      // Unmapped keys return false, so they continue to focus navigation and other handlers.
      if (!mapped) return@onPreviewKeyEvent false
      when (e.type) {
        KeyEventType.KeyDown -> {
          // A repeatCount of 0 marks the initial press. Later KeyDowns are auto-repeats while the
          // key is held, so the first repeat fires onLong once.
          if (e.nativeKeyEvent.repeatCount == 0) {
            holding[0] = true
            longFired[0] = false
          } else if (!longFired[0]) {
            val long = curLong.value
            // With no onLong, repeats do nothing and the release still counts as a click.
            if (long != null) { longFired[0] = true; long() }
          }
          // Returning true consumes the event, so combinedClickable further down does not also act
          // on the key.
          true
        }
        KeyEventType.KeyUp -> {
          // Uzun basış tetiklendiyse bırakma ayrıca tıklama sayılmaz
          if (holding[0] && !longFired[0]) curClick.value()
          holding[0] = false
          longFired[0] = false
          true
        }
        else -> false
      }
    }
  }

fun digitOf(k: Key): Int? = when (k) {
    Key.Zero, Key.NumPad0 -> 0; Key.One, Key.NumPad1 -> 1; Key.Two, Key.NumPad2 -> 2
    Key.Three, Key.NumPad3 -> 3; Key.Four, Key.NumPad4 -> 4; Key.Five, Key.NumPad5 -> 5
    Key.Six, Key.NumPad6 -> 6; Key.Seven, Key.NumPad7 -> 7; Key.Eight, Key.NumPad8 -> 8
    Key.Nine, Key.NumPad9 -> 9; else -> null
  }

/**
 * remoteClick comes first so it sees key events before combinedClickable. Touch and mouse input
 * reach combinedClickable with the same callbacks.
 */
fun Modifier.tvClick(
  shape: Shape = RoundedCornerShape(20.dp),
  onLong: (() -> Unit)? = null,
  onClick: () -> Unit
): Modifier =
  this.remoteClick(onLong, onClick).tvFocusFx(shape).clip(shape).combinedClickable(onLongClick = onLong, onClick = onClick)

// ----------------- Animasyonlu kabarcık arka plan -----------------

@Composable
fun Bubbles() {
  val t = rememberInfiniteTransition(label = "bubbles")
  // p runs linearly from 0 to 1 over 30 s, then restarts.
  val p by t.animateFloat(0f, 1f, infiniteRepeatable(tween(30_000, easing = LinearEasing), RepeatMode.Restart), label = "p")
  val accent = LocalAccent.current
  Canvas(Modifier.fillMaxSize().graphicsLayer()) {
    repeat(8) { i ->
      val baseY = (p * (1 + i % 3) + i * 0.13f) % 1f
      // Radius ranges from 40 px to 176 px depending on i%5.
      val amp = 40f + (i % 5) * 34f
      // Sabit yatay konum + hafif sinüs salınımı
      val cx = ((i * 37 % 100) / 100f + sin(p * 2f * PI.toFloat() * (1 + i % 2) + i) * 0.03f) * size.width
      // baseY 0 maps to 1.15×height, below the bottom edge, and baseY 1 maps to −0.15×height,
      // above the top edge. Bubbles therefore rise and wrap while off screen.
      val cy = (1.15f - baseY * 1.3f) * size.height
      drawCircle(
        brush = Brush.radialGradient(
          colors = listOf(accent.copy(alpha = 0.20f), accent.copy(alpha = 0.04f), Color.Transparent),
          center = Offset(cx, cy), radius = amp
        ),
        radius = amp, center = Offset(cx, cy)
      )
    }
  }
}

// ----------------- Ortak küçük parçalar -----------------

/** True on tablets and TVs: the screen is at least 840 dp wide. */
@Composable
fun isWide(): Boolean = LocalConfiguration.current.screenWidthDp >= 840

/** The Activity behind a (possibly wrapped) context, or null. */
fun Context.findActivity(): Activity? = when (this) {
  is Activity -> this
  is ContextWrapper -> baseContext.findActivity()
  else -> null
}

/** Screen title with a back button. */
@Composable
fun TopBar(title: String, onBack: () -> Unit) {
  Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
    IconButton(onClick = onBack, modifier = Modifier.tvFocusFx(CircleShape)) {
      Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.close))
    }
    Text(title, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold, fontSize = 24.sp)
  }
}

/** A selectable rounded chip. */
@Composable
fun Pill(text: String, selected: Boolean, onClick: () -> Unit) {
  val shape = RoundedCornerShape(50)
  val accent = LocalAccent.current
  Box(
    Modifier.semantics { this.selected = selected }.tvClick(shape, onClick = onClick)
      .background(if (selected) accent else Ink.copy(alpha = 0.06f), shape)
      .padding(horizontal = 16.dp, vertical = 9.dp)
  ) {
    Text(text, fontSize = 14.sp, maxLines = 1, color = if (selected) Color(0xFF031311) else Ink,
      fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
  }
}

/** "All" followed by one pill per category; sel is the selected category id ("" for all). */
@Composable
fun CategoryRow(cats: List<Category>, sel: String, onSel: (String) -> Unit) {
  LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    item { CategoryRowAllItem(sel, onSel) }
    itemsIndexed(cats) { i, _ -> CategoryRowItemContent(cats, sel, onSel, i) }
  }
}

/** A search box that owns its editing flag. */
@Composable
fun SearchField(query: String, onChange: (String) -> Unit) {
  var editing by remember { mutableStateOf(false) }
  TvField(query, onChange, editing, { editing = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    placeholder = stringResource(R.string.search), leadingIcon = { Icon(Icons.Rounded.Search, null) },
    shape = RoundedCornerShape(26.dp))
}

/** Centered icon, title and hint for an empty list. */
@Composable
fun EmptyState(icon: ImageVector, title: String, hint: String, modifier: Modifier = Modifier) {
  Column(modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Icon(icon, null, Modifier.size(48.dp), tint = LocalAccent.current)
    Text(title, fontWeight = FontWeight.Bold, fontSize = 18.sp, textAlign = TextAlign.Center)
    Text(hint, color = Muted, fontSize = 13.sp, textAlign = TextAlign.Center)
  }
}

/** Up to two initials of a name on an accent disc, for items without an image. */
@Composable
fun Initials(name: String, size: Dp) {
  val letters = name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.take(1) }.uppercase()
  Box(Modifier.size(size).clip(CircleShape).background(LocalAccent.current.copy(alpha = 0.25f)), contentAlignment = Alignment.Center) {
    Text(letters, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.36f).sp, color = Ink)
  }
}

/** Text field colours of the light theme. */
@Composable
fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
  focusedBorderColor = LocalAccent.current, unfocusedBorderColor = RuleLine,
  focusedContainerColor = Panel, unfocusedContainerColor = Panel.copy(alpha = 0.7f),
  focusedTextColor = Ink, unfocusedTextColor = Ink, cursorColor = LocalAccent.current,
)

/** A glass button whose content is laid out in a Row; the selected one is outlined in the accent. */
@Composable
fun TvButton(onClick: () -> Unit, selected: Boolean, shape: Shape, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
  Row(
    modifier.tvClick(shape, onClick = onClick).glass(shape)
      .then(if (selected) Modifier.border(2.dp, LocalAccent.current, shape) else Modifier)
      .padding(horizontal = 16.dp, vertical = 12.dp),
    verticalAlignment = Alignment.CenterVertically, content = content
  )
}
