/*
 * Shows a four-digit PIN dialog that takes number-row or numpad keys, and a generic menu dialog.
 * PinFlowHost holds the flow state for one PinReq. It either checks the entered PIN with the Store
 * or runs an enter-then-confirm pair before saving it. PinDialog only collects digits and hands
 * each complete four-digit entry to onComplete. Both dialogs wait briefly, then request focus on a
 * node inside the dialog so key input reaches them without a touch.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.syrilio.play.R
import com.syrilio.play.data.Store
import kotlinx.coroutines.delay

/** PIN ekranı (4 hane). İlk giriş → yeni PIN oluştur + onayla; sonra doğrula. */
@Composable
fun PinFlowHost(store: Store, req: PinReq?, onClose: () -> Unit) {
    if (req == null) return
    // All three states are keyed on req, so a new request object starts again at stage 0 with no
    // first entry and no error.
    var stage by remember(req) { mutableIntStateOf(0) } // 0 yeni, 1 onay
    var first by remember(req) { mutableStateOf("") }
    var error by remember(req) { mutableStateOf<Int?>(null) }

    // In verify mode a wrong PIN keeps the dialog open and shows the error. PinDialog has already
    // emptied its digits, so the user simply retypes.
    if (req.verify) {
        PinDialog(title = stringResource(R.string.pin_enter), error = error?.let { stringResource(it) },
            onDismiss = onClose) { p ->
            if (store.checkPin(p)) {
                // The dialog is closed before the request's follow-up action runs.
                onClose(); req.onDone()
            } else {
                error = R.string.pin_wrong
            }
        }
    } else {
        PinDialog(
            title = stringResource(if (stage == 0) R.string.pin_new else R.string.pin_confirm),
            error = error?.let { stringResource(it) },
            onDismiss = onClose
        ) { p ->
            if (stage == 0) {
                // Example: entering 1234 stores "1234" in first and switches the title to the
                // confirm prompt. The title change also resets the dots in PinDialog.
                first = p; stage = 1; error = null
            } else {
                if (p == first) {
                    store.setPin(p); onClose(); req.onDone()
                } else {
                    // On a mismatch, such as 1234 then 1243, the flow goes back to stage 0 and the
                    // next entry overwrites first. The user must choose a new PIN and confirm it
                    // again.
                    error = R.string.pin_mismatch; stage = 0
                }
            }
        }
    }
}

@Composable
fun PinDialog(title: String, error: String?, onDismiss: () -> Unit, onComplete: (String) -> Unit) {
    // Keyed on title, so moving between the new and confirm prompts starts from an empty entry.
    var digits by remember(title) { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // The pause gives the dialog window time to attach. runCatching absorbs the exception
        // requestFocus throws if the requester is not attached yet.
        delay(150)
        runCatching { focus.requestFocus() }
    }
    LaunchedEffect(digits) {
        // Runs whenever digits changes. When the fourth digit arrives, the entry is copied and
        // cleared before the callback, so the next attempt starts empty. Example: pressing 5, 2,
        // 9, 0 yields onComplete("5290") and four empty dots.
        if (digits.length == 4) {
            val p = digits
            digits = ""
            onComplete(p)
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        CompositionLocalProvider(LocalContentColor provides Ink) {
            Column(
                Modifier
                    .onPreviewKeyEvent { e ->
                        val d = digitOf(e.key) ?: return@onPreviewKeyEvent false
                        // Keys that are not digits return false, so they propagate and still reach
                        // the dialog. Both the down and up events of a digit key are consumed, but
                        // only KeyDown appends, and input stops at four.
                        if (e.type == KeyEventType.KeyDown && digits.length < 4) digits += d
                        true
                    }
                    .focusable()
                    .width(300.dp)
                    .background(Panel)
                    .border(1.dp, RuleLine, RectangleShape)
                    .padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    title, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp, color = Ink
                )
                Spacer(Modifier.height(18.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    repeat(4) { i ->
                        Box(
                            Modifier.size(18.dp).clip(CircleShape).background(if (i < digits.length) LocalAccent.current else RuleLine)
                        )
                    }
                }
                Spacer(Modifier.height(14.dp))
                val errVisible = error != null
                // Hiding the error by alpha, with a single space as placeholder text, keeps the
                // line's height, so the dialog does not jump when an error appears.
                Text(error ?: " ", color = LocalAccent.current, fontSize = 12.sp, modifier = Modifier.graphicsLayer { alpha = if (errVisible) 1f else 0f })
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(R.string.close), fontSize = 11.sp, letterSpacing = 1.sp,
                    color = Muted
                )
                // Invisible 1dp focus target. Because it sits inside the Column, the Column's
                // preview key handler sees key events while this node holds focus.
                Box(Modifier.size(1.dp, 1.dp).focusRequester(focus).focusable())
            }
        }
    }
}

/**
 * Lists items as rows and moves initial focus to the first row after the same short delay used by
 * PinDialog.
 */
@Composable
fun MenuDialog(title: String, items: List<MenuItem>, onDismiss: () -> Unit) {
    val first = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(150)
        runCatching { first.requestFocus() }
    }
    Dialog(onDismissRequest = onDismiss) {
        CompositionLocalProvider(LocalContentColor provides Ink) {
            Column(
                Modifier
                    .width(420.dp)
                    .background(Panel)
                    .border(1.dp, RuleLine, RectangleShape)
                    .padding(20.dp)
            ) {
                Text(
                    title, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 2.5.sp, color = Ink
                )
                Spacer(Modifier.height(14.dp))
                Box(Modifier.fillMaxWidth(0.8f).height(1.dp).background(RuleLine))
                Spacer(Modifier.height(8.dp))
                LazyColumn {
                    // Only row 0 receives the FocusRequester, and the other rows get null.
                    itemsIndexed(items) { i, item ->
                        MenuRow(item, onDismiss, if (i == 0) first else null)
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Here the close label is clickable and calls onDismiss. The PIN dialog's label is
                // plain text and relies on the dialog's own dismiss request.
                Text(
                    stringResource(R.string.close), fontSize = 11.sp, letterSpacing = 1.sp,
                    color = Muted, modifier = Modifier.clickable(onClick = onDismiss)
                )
            }
        }
    }
}

/** One menu row: icon and label; choosing it closes the dialog, then runs the item's action. */
@Composable
private fun MenuRow(item: MenuItem, onDismiss: () -> Unit, requester: FocusRequester?) {
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(18.dp)
    Row(
        Modifier.fillMaxWidth()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .tvClick(shape) { onDismiss(); item.onClick() }
            .background(Ink.copy(0.06f), shape)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        androidx.compose.material3.Icon(item.icon, null, tint = LocalAccent.current)
        Spacer(Modifier.width(14.dp))
        Text(item.label, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
