/*
 * A Compose text field for TV remotes that stays read-only until the caller flips the editing
 * flag, so D-pad focus can pass over it without opening the keyboard. The caller owns that flag:
 * key presses, taps, focus loss and Done/Search only request a change through onEditing, and the
 * field reacts once the new value comes back. The focus requester, the focus-seen flag and the
 * focus effect are all rebuilt on each switch, while refocus lives outside that block to carry a
 * Done/Search exit across the rebuild.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Android TV için metin alanı.
 *
 * Alan iki durumdan geçer:
 *  1. **Salt-okunur** (`editing=false`): D-pad ile üzerinde gezinilir; OK/Enter tuşu yutulur ve
 *     bırakıldığında, ya da alana dokunulduğunda `onEditing(true)` çağrılır.
 *  2. **Düzenleme** (`editing=true`): alan kısa bir gecikmeden sonra odağa alınır; OK/Enter
 *     bırakıldığında ekran klavyesi gösterilir. Done/Search klavyeyi gizler, `onEditing(false)`
 *     çağırır ve alan salt-okunur hâlde yeniden odağa alınır. Düzenleme sırasında odak
 *     kaybedilirse de `onEditing(false)` çağrılır.
 *
 * İsteğe bağlı [onDone]: Done/Search ile düzenleme kapatıldıktan sonra çağrılır.
 */
@Composable
fun TvField(
    value: String,
    onChange: (String) -> Unit,
    editing: Boolean,
    onEditing: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    shape: Shape = RoundedCornerShape(16.dp),
    keyboardOptions: KeyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
    onDone: (() -> Unit)? = null,
) {
    // This may be null, and every keyboard call goes through a safe call, so without a controller
    // OK only enters editing and Done only leaves it.
    val keyboard = LocalSoftwareKeyboardController.current

    // `refocus`: düzenleme Done/Search ile bittiğinde alanın yeniden odağa alınması gerektiğini
    // işaretler; düzenleme durumu değişse de korunur.
    var refocus by remember { mutableStateOf(false) }

    // Düzenleme durumu değiştiğinde aşağıdaki durum ve efekt baştan kurulur.
    key(editing) {
        // The requester is recreated with each editing state, and the effect below must use the
        // same instance that is attached through focusRequester.
        val requester = remember { FocusRequester() }
        // `hadFocus`: alan en az bir kez odak aldıysa, odak kaybı düzenlemeyi kapatır.
        var hadFocus by remember { mutableStateOf(false) }

        // Düzenlemeye girildiğinde ya da Done/Search ile çıkıldığında alanı kısa bir gecikmeden
        // sonra odağa alır.
        LaunchedEffect(Unit) {
            // This runs once per entry into the key block, on first composition and after every
            // change of editing. For example, Done sets refocus to true and editing then turns
            // false, so this branch clears the flag and pulls focus back onto the field. A plain
            // first composition with editing false leaves focus alone.
            if (!editing) {
                if (refocus) {
                    // The flag is cleared before the wait, so a later rebuild in read-only mode
                    // does not grab focus again.
                    refocus = false
                    delay(40)
                    // Any exception from requestFocus is discarded, so a failed request just
                    // leaves focus where it was.
                    runCatching { requester.requestFocus() }
                }
            } else {
                delay(40)
                runCatching { requester.requestFocus() }
            }
        }

        val colors = fieldColors()

        // Done and Search share one path. refocus is set before onEditing(false), so the rebuilt
        // effect already sees it, and onDone runs last. Next keeps its default action.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = modifier
                .focusRequester(requester)
                .tvFocusFx(shape, 1.0f)
                // Düzenleme sırasında, daha önce odak almış alan odağı kaybederse düzenleme kapanır.
                .onFocusChanged { focusState ->
                    if (focusState.hasFocus) {
                        // The first focus callback can report no focus before the delayed request
                        // lands, and without this guard it would end editing at once.
                        hadFocus = true
                    } else if (editing && hadFocus) {
                        onEditing(false)
                    }
                }
                .onPreviewKeyEvent { event ->
                    var consume = false
                    // Only these three keys are handled here. All others return false, so arrow
                    // keys still move focus and typed keys still reach the field.
                    if (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter) {
                        if (!editing) {
                            // Salt-okunurda OK/Enter yutulur; tuş bırakılınca düzenlemeye geçilir.
                            consume = true
                            // Both KeyDown and KeyUp are consumed, but the switch waits for KeyUp.
                            // One press therefore only enters editing, and the release of a second
                            // press shows the keyboard.
                            if (event.type == KeyEventType.KeyUp) {
                                onEditing(true)
                            }
                        } else if (event.type == KeyEventType.KeyUp) {
                            // Düzenlemede OK/Enter ekran klavyesini açar.
                            keyboard?.show()
                        }
                    }
                    // In editing mode consume stays false even for OK, so the text field still
                    // receives those events.
                    consume
                }
                // Dokunma/tıklama salt-okunur alanı düzenlemeye geçirir.
                .pointerInput(editing) {
                    // Keying on editing restarts this loop when the mode changes, so the check
                    // below reads the current value.
                    awaitEachGesture {
                        // The Initial pass with requireUnconsumed false sees the press before the
                        // text field handles it. Nothing is consumed, so the field's own tap
                        // handling still runs.
                        awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        val up = waitForUpOrCancellation(pass = PointerEventPass.Initial)
                        // up is null when the gesture is cancelled, so a cancelled press does not
                        // start editing.
                        if (up != null && !editing) {
                            onEditing(true)
                        }
                    }
                },
            readOnly = !editing,
            label = label?.let { { Text(it) } },
            placeholder = placeholder?.let { { Text(it) } },
            leadingIcon = leadingIcon,
            keyboardOptions = keyboardOptions,
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboard?.hide()
                    refocus = true
                    onEditing(false)
                    onDone?.invoke()
                },
                onNext = { defaultKeyboardAction(ImeAction.Next) },
                onSearch = {
                    keyboard?.hide()
                    refocus = true
                    onEditing(false)
                    onDone?.invoke()
                },
            ),
            singleLine = true,
            shape = shape,
            colors = colors,
        )
    }
}
