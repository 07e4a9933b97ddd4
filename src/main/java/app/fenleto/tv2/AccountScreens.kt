package app.fenleto.tv2

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import app.fenleto.tv.R
import java.util.Locale
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

/** The coin packs offered on the coins screen. */
private val coinPacks = listOf(100, 300, 500)

/** Coins: the balance and the packs to buy; a pack goes to onSelect. */
@Suppress("UNCHECKED_CAST")
fun RuntimeKit.coinsScreen(ui: UiState, onBack: Function0<*>, onSelect: Function1<*, *>, composer: Composer, changed: Int) =
    bridge(composer, 0) {
        Column(Modifier.fillMaxSize()) {
            AccountTopBar(stringResource(R.string.profile_coins), onBack)
            Column(Modifier.padding(16.dp)) {
                Text(
                    stringResource(R.string.coins_balance, ui.account.coins),
                    color = UiColor(Palette.accent),
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(Modifier.height(16.dp))
                for (coins in coinPacks) {
                    SettingsRow(stringResource(R.string.coins_buy, coins), "", { (onSelect as (Any?) -> Any?)(coins) }, false)
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }

/**
 * Settings: the settings list (ScreenContent mode 1) under a top bar, with the subtitle-language
 * picker and the clear-data confirmation that its rows open.
 */
@Suppress("UNCHECKED_CAST")
fun RuntimeKit.settingsScreen(
    ui: UiState, onBack: Function0<*>, onOpenAbout: Function0<*>, onAction: Function0<*>, onSubtitleSize: Function1<*, *>,
    onSubtitleLang: Function1<*, *>, composer: Composer, changed: Int,
) = bridge(composer, 0) {
    val pickerShown = remember { mutableStateOf<Any?>(false) }
    val clearShown = remember { mutableStateOf<Any?>(false) }
    Column(Modifier.fillMaxSize()) {
        AccountTopBar(stringResource(R.string.profile_settings), onBack)
        ScreenContent(ui, onOpenAbout as () -> Any?, pickerShown, onSubtitleSize as (Any?) -> Any?, clearShown)
            .invoke(currentComposer, 0)
    }
    if (pickerShown.value as Boolean) {
        val languages = ui.videos.flatMap { video -> video.episodes.flatMap { it.subtitles.keys } }.distinct().sorted()
        AlertDialog(
            onDismissRequest = { pickerShown.value = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { pickerShown.value = false }) { Text(stringResource(R.string.common_cancel)) } },
            title = { ScreenSlotLambda.subtitleLanguageLabelContent(currentComposer, 0) },
            text = {
                Column {
                    for (language in listOf("off") + languages) {
                        Text(
                            if (language == "off") stringResource(R.string.player_off) else language.uppercase(Locale.US),
                            Modifier.fillMaxWidth().clickable {
                                (onSubtitleLang as (Any?) -> Any?)(language)
                                pickerShown.value = false
                            }.padding(12.dp),
                        )
                    }
                }
            },
        )
    }
    if (clearShown.value as Boolean) {
        AlertDialog(
            onDismissRequest = { clearShown.value = false },
            confirmButton = {
                TextButton(onClick = {
                    onAction()
                    clearShown.value = false
                }) { ScreenSlotLambda.clearLabelContent(currentComposer, 0) }
            },
            dismissButton = { TextButton(onClick = { clearShown.value = false }) { Text(stringResource(R.string.common_cancel)) } },
            text = { Text(stringResource(R.string.settings_clear_confirm)) },
        )
    }
}

/** Sign in: the login form (ScreenContent mode 0); signing in stores the user name, then goes back. */
fun RuntimeKit.loginScreen(onBack: Function0<*>, composer: Composer, changed: Int) = bridge(composer, 0) {
    val activity = LocalContext.current as ComponentActivity
    val viewModel = remember(activity) { ViewModelProvider(activity)[AppViewModel::class.java] }
    val username = remember { mutableStateOf<Any?>("") }
    val password = remember { mutableStateOf<Any?>("") }
    val errorShown = remember { mutableStateOf<Any?>(false) }
    Column(Modifier.fillMaxSize()) {
        AccountTopBar(stringResource(R.string.profile_login), onBack)
        ScreenContent(
            { name ->
                viewModel.login(name as String)
                onBack()
            },
            { onBack() }, username, errorShown, password,
        ).invoke(currentComposer, 0)
    }
}

/** About: the app's name and version, and the action that shows the introduction again. */
fun RuntimeKit.aboutScreen(ui: UiState, onBack: Function0<*>, onAction: Function0<*>, composer: Composer, changed: Int) =
    bridge(composer, 0) {
        val context = LocalContext.current
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        Column(Modifier.fillMaxSize()) {
            AccountTopBar(stringResource(R.string.settings_about), onBack)
            Column(Modifier.padding(16.dp)) {
                Text(stringResource(R.string.app_name), color = UiColor(Palette.textPrimary), style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(4.dp))
                Text(stringResource(R.string.about_version, version), color = UiColor(Palette.textSecondary))
                Spacer(Modifier.height(20.dp))
                PrimaryButton(text = stringResource(R.string.about_replay_intro), onClick = { onAction() }, modifier = Modifier.fillMaxWidth())
            }
        }
    }

/** The account screens' top bar: the back button and the title. */
@Composable
private fun AccountTopBar(title: String, onBack: Function0<*>) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { onBack() }) { ScreenSlotLambda.backIconContent(currentComposer, 0) }
        Text(title, color = UiColor(Palette.textPrimary), style = MaterialTheme.typography.titleLarge)
    }
}

/** A settings row: the title and, at the end, its value; clickable when onClick is given, the title in red when destructive. */
@Composable
private fun SettingsRow(title: String, value: String, onClick: Function0<*>?, destructive: Boolean) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), color = if (destructive) MaterialTheme.colorScheme.error else UiColor(Palette.textPrimary))
        Text(value, color = UiColor(Palette.textSecondary))
    }
}

object SettingsRows {
    /** The settings row; defaults bits 2 and 3 stand for onClick and destructive, which the callers then pass as null and false. */
    fun row(title: String, value: String, onClick: Function0<*>?, destructive: Boolean, composer: Composer, changed: Int, defaults: Int) =
        bridge(composer, 0) { SettingsRow(title, value, onClick, destructive) }
}

/** A login field's change: the field takes the text and the error hides. Kind 0 is the username, 1 the password. */
class FieldChangeHandler(val state: MutableState<Any?>, val errorShown: MutableState<Any?>, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(text: Any?) {
        state.value = text
        errorShown.value = false
    }
}

/** Sign in: with a field left empty the error shows, otherwise onAction signs in with the user name. */
class LoginSubmitAction(
    val onAction: (Any?) -> Any?,
    val username: MutableState<Any?>,
    val password: MutableState<Any?>,
    val errorShown: MutableState<Any?>,
) : Function0<Unit> {
    override fun invoke() {
        if ((username.value as String).isBlank() || (password.value as String).isEmpty()) {
            errorShown.value = true
        } else {
            onAction(username.value)
        }
    }
}

/** A subtitle size chip's click: onAction gets the size (1 small, 2 medium, 3 large). */
class SizeSelectAction(val size: Int, val onAction: (Any?) -> Any?) : Function0<Unit> {
    override fun invoke() {
        onAction(size)
    }
}
