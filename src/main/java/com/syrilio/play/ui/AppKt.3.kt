/*
 * Builds the login screen in Compose. The user picks one of the saved server presets, types a
 * username and password, and submits. All state lives in remembered values inside the composable:
 * selected preset, field texts, busy flag, error resource id and which field has focus. The
 * password field's Done action and the login button both call the local doLogin function. That
 * function runs the suspend onSubmit callback in a coroutine and maps its integer result back into
 * busy and error state.
 */
package com.syrilio.play.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Dns
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrilio.play.R
import com.syrilio.play.data.Preset
import com.syrilio.play.data.Profile
import kotlinx.coroutines.launch

/* ======================= Ekranlar ======================= */

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LoginScreen(
    lang: String, presets: List<Preset>,
    lastUrl: String,
    onLang: (String) -> Unit,
    onSubmit: suspend (Profile) -> Int   // 0 = başarı, diğerleri = R.string hata id'si
) {
    // The preset whose url equals lastUrl is chosen first, otherwise the first preset, otherwise
    // null. For example, with presets A(url x) and B(url y) and lastUrl y, B is selected; with
    // lastUrl z, A is. Keying remember on presets recomputes the choice when a different list
    // arrives.
    var selPreset by remember(presets) { mutableStateOf(presets.firstOrNull { it.url == lastUrl } ?: presets.firstOrNull()) }
    var user by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errRes by remember { mutableStateOf<Int?>(null) }
    // Only the field recorded here is marked focused and passed as active to scrollTopWhen, so at
    // most one field drives scrolling at a time.
    var focusedField by remember { mutableIntStateOf(-1) } // -1 yok, 0 user, 1 pass
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    // Updated on every layout pass and read lazily through the containerTop lambdas, so the fields
    // always see the latest value without recomposing.
    var containerTop by remember { mutableFloatStateOf(0f) }

    // Seçili sunucu ve girilen bilgilerle girişi başlatır
    fun doLogin() {
        // Blocks a second submit while one is running, for example when Done and the button fire
        // close together.
        if (busy) return
        keyboard?.hide()
        // The keyboard is hidden before this check, so with no preset the call still dismisses the
        // keyboard but submits nothing and shows no error.
        val preset = selPreset ?: return
        focusedField = -1
        busy = true
        errRes = null
        // This scope is tied to the composition, so the coroutine is cancelled if the screen
        // leaves composition before onSubmit returns.
        scope.launch {
            val res = onSubmit(Profile(preset.url, user, pass))
            busy = false
            // A result of 0 clears any earlier error. Any other value is kept as a string resource
            // id and rendered below the fields.
            errRes = if (res == 0) null else res
        }
    }

    // onGloballyPositioned sits before verticalScroll, so it reports the outer column's position
    // rather than a scrolled offset.
    Column(
        Modifier.fillMaxSize()
            .onGloballyPositioned { containerTop = it.positionInRoot().y }
            .verticalScroll(scroll).padding(24.dp)
            .imePadding(), // klavye açılınca içerik üste kayar
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LangPills(lang, onLang)
        Spacer(Modifier.height(16.dp))
        Icon(Icons.Rounded.PlayCircle, null, Modifier.size(64.dp), tint = LocalAccent.current)
        Text(stringResource(R.string.app_name), fontSize = 32.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Text(stringResource(R.string.welcome_sub), color = ink.copy(0.6f))
        Spacer(Modifier.height(20.dp))

        Column(
            Modifier
                .widthIn(max = 560.dp)
                .glass(shape = RoundedCornerShape(28.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Kayıtlı sunucular — büyük yumuşak-köşeli butonlar
            if (presets.isNotEmpty()) {
                Text(stringResource(R.string.saved_servers), color = ink.copy(0.7f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // Preset buttons wrap onto new rows when they exceed the card width, with 10.dp
                // between them in both directions.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    presets.forEach { p ->
                        val sel = selPreset?.id == p.id
                        // Selection is compared by id, not by object identity. Clicking only
                        // changes the selection; it does not start a login.
                        TvButton(onClick = { selPreset = p }, selected = sel,
                            shape = RoundedCornerShape(18.dp),
                            modifier = Modifier.heightIn(min = 50.dp)) {
                            Icon(Icons.Rounded.Dns, null, modifier = Modifier.size(16.dp),
                                tint = if (sel) LocalAccent.current else ink.copy(0.6f))
                            Spacer(Modifier.width(8.dp))
                            Text(p.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
                                color = if (sel) LocalSelectedText.current else ink,
                                fontWeight = if (sel) FontWeight.ExtraBold else FontWeight.SemiBold)
                        }
                    }
                }
            }

            // Gaining focus sets 0. Losing focus resets to -1 only if the value is still 0. Moving
            // from username to password, the password field reports focus first (value becomes 1),
            // then the username blur sees 1 rather than 0 and leaves it unchanged.
            TvField(user, { user = it }, focusedField == 0, { f ->
                focusedField = if (f) 0 else if (focusedField == 0) -1 else focusedField
            }, Modifier.fillMaxWidth()
                .scrollTopWhen(active = focusedField == 0, scroll = scroll, containerTop = { containerTop }),
                stringResource(R.string.username), shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Next))

            // Same focus rule with index 1. The Done IME action submits directly through doLogin.
            TvField(pass, { pass = it }, focusedField == 1, { f ->
                focusedField = if (f) 1 else if (focusedField == 1) -1 else focusedField
            }, Modifier.fillMaxWidth()
                .scrollTopWhen(active = focusedField == 1, scroll = scroll, containerTop = { containerTop }),
                stringResource(R.string.password), shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
                onDone = { doLogin() })

            // Because an id is stored rather than text, the message is resolved at composition and
            // follows a language change made through LangPills.
            errRes?.let { Text(stringResource(it), color = Color(0xFFD92D3A), fontSize = 13.sp, fontWeight = FontWeight.Medium) }

            // The button is disabled while busy, alongside the busy check inside doLogin.
            Button(onClick = { doLogin() },
                modifier = Modifier.fillMaxWidth().height(54.dp)
                    .tvFocusFx(RoundedCornerShape(27.dp), 1.02f),
                enabled = !busy,
                shape = RoundedCornerShape(27.dp)
            ) {
                // While a request is running, the label switches to a spinner and the connecting
                // text.
                if (busy) {
                    CircularProgressIndicator(Modifier.size(22.dp), color = Color(0xFF031311), strokeWidth = 2.5.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.connecting), fontWeight = FontWeight.Bold)
                } else {
                    Text(stringResource(R.string.login), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        // Width is capped at 520.dp and the text is centered, so it stays narrow on wide screens.
        Text(stringResource(R.string.legal), modifier = Modifier.widthIn(max = 520.dp),
            color = ink.copy(0.45f), fontSize = 12.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
    }
}
