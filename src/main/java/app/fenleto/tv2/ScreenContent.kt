/*
 * Builds two Compose screens directly against the composer, choosing one by the mode fixed at
 * construction. Mode 0 is a login column with username and password fields, an optional error
 * line, a submit button, a secondary button and a hint pushed to the bottom. Mode 1 is a settings
 * column with language rows, a card of subtitle-size chips, an about row and a clear row. Each
 * layout node is opened with startReusableNode, given its measure policy, locals, key hash and
 * modifier, filled with children and closed with endNode, so every open must be matched by a close
 * in the same order. Click handlers are kept in remembered slots inside replace groups, and some
 * are rebuilt only when their inputs change.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.fenleto.tv.R
import java.util.Locale
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.node.ComposeUiNode

/**
 * Composable content with two modes: 0 draws the login form, any other mode draws the settings list.
 */
class ScreenContent private constructor(
    @JvmField val mode: Int,
    @JvmField val onAction: (Any?) -> Any?,
    @JvmField val onSecondaryClick: () -> Any?,
    @JvmField val firstState: MutableState<Any?>,
    @JvmField val flagState: MutableState<Any?>,
    @JvmField val subject: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Login constructor: subject is the password state, firstState the username and flagState
     * whether the error line shows.
     */
    constructor(
        onAction: (Any?) -> Any?,
        onSecondaryClick: () -> Any?,
        firstState: MutableState<Any?>,
        flagState: MutableState<Any?>,
        subject: MutableState<Any?>,
    ) : this(0, onAction, onSecondaryClick, firstState, flagState, subject)

    /**
     * p1 must be a Composer and p2 a Number of change flags; any other types fail the casts.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = p1 as Composer
                // When the low two bits of the change flags equal 2 and the composer allows
                // skipping, nothing is emitted and the previous output stays; otherwise the whole
                // column is emitted again.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val padding = 20f
                    val base = Modifier
                    val padded = base.padding(padding.dp)
                    val password = subject as MutableState<Any?>
                    val columnPolicy = Columns.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = UiHelpers.materializeModifier(composer, padded)
                    val factory = ComposeUiNode.Constructor
                    // A new layout node is created from the factory only while inserting; on
                    // recomposition the node already at this position is reused.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(columnPolicy, ComposeUiNode.SetMeasurePolicy, composer)
                    ComposeKit.updateNode(localMap, ComposeUiNode.SetResolvedCompositionLocals, composer)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only on insert or when the remembered value differs
                    // from the current hash.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(modifier, ComposeUiNode.SetModifier, composer)
                    val username = firstState
                    val usernameValue = username.value as String
                    val usernameModifier = base.fillMaxWidth(1.0f).testTag("login_username")
                    // The username handler is created on first composition and then reused
                    // unchanged, so it keeps the username and error states it was built with.
                    composer.startReplaceGroup(-526025708)
                    var usernameChange = composer.rememberedValue()
                    val errorShown = flagState
                    val empty = Composer.Empty
                    if (usernameChange === empty) {
                        usernameChange = FieldChangeHandler(username, errorShown, 0)
                        composer.updateRememberedValue(usernameChange)
                    }
                    val onUsernameChange = usernameChange as Function1<*, *>
                    composer.endReplaceGroup()
                    InputFields.textField(
                        usernameValue, onUsernameChange, usernameModifier, false, null, ScreenSlotLambda.usernameLabelContent,
                        null, null, null, true, 0, 0, null, null, composer, 1573296, 8257464
                    )
                    Spacers.spacer(composer, base.height(12f.dp))
                    val passwordValue = password.value as String
                    // Besides its own state, tag and label, the password field gets this mask,
                    // which hides the typed characters.
                    val mask = PasswordVisualTransformation()
                    val passwordModifier = base.fillMaxWidth(1.0f).testTag("login_password")
                    composer.startReplaceGroup(-526015656)
                    var passwordChange = composer.rememberedValue()
                    if (passwordChange === empty) {
                        // Built with 1 where the username handler uses 0, and like that handler it
                        // is created only once.
                        passwordChange = FieldChangeHandler(password, errorShown, 1)
                        composer.updateRememberedValue(passwordChange)
                    }
                    val onPasswordChange = passwordChange as Function1<*, *>
                    composer.endReplaceGroup()
                    InputFields.textField(
                        passwordValue, onPasswordChange, passwordModifier, false, null, ScreenSlotLambda.passwordLabelContent,
                        mask, null, null, true, 0, 0, null, null, composer, 1573296, 8241080
                    )
                    // This group is opened and closed whether or not the error shows, so the slots
                    // that follow stay in the same place; with errorShown false it stays empty.
                    composer.startReplaceGroup(-526006694)
                    if (errorShown.value as Boolean) {
                        Spacers.spacer(composer, base.height(8f.dp))
                        Texts.text(
                            StringResources.get(R.string.login_error, composer), null,
                            (composer.consume(LocalColorScheme) as ColorScheme).errorColor, 0L, null, 0L, null,
                            0L, 0, false, 0, 0,
                            (composer.consume(LocalTypography) as Typography).smallStyle, composer, 0, 0, 65530
                        )
                    }
                    composer.endReplaceGroup()
                    Spacers.spacer(composer, base.height(padding.dp))
                    val buttonText = StringResources.get(R.string.login_button, composer)
                    composer.startReplaceGroup(-525996616)
                    val submit = onAction
                    // The submit action is rebuilt on first composition or when onAction changes;
                    // it is built from onAction and the username, password and error states.
                    val changed = composer.changed(submit)
                    var submitAction = composer.rememberedValue()
                    if (changed || submitAction === empty) {
                        submitAction = LoginSubmitAction(submit, username, password, errorShown)
                        composer.updateRememberedValue(submitAction)
                    }
                    val onSubmit = submitAction as Function0<*>
                    composer.endReplaceGroup()
                    UiKit.primaryButton(
                        buttonText, onSubmit, base.fillMaxWidth(1.0f), false, composer,
                        384, 8
                    )
                    Spacers.spacer(composer, base.height(10f.dp))
                    val fullWidth = base.fillMaxWidth(1.0f)
                    val content = ComposableParts.SECONDARY_BUTTON_CONTENT
                    // The secondary button calls onSecondaryClick directly, with no remembered
                    // wrapper.
                    Widgets.outlinedButton(
                        onSecondaryClick, fullWidth, false, null, null, null, content, composer, 805306416, 508
                    )
                    if (!(1.0f > 0.0)) {
                        Requirements.fail("invalid weight; must be greater than zero")
                    }
                    // The weighted spacer takes all the height left in the column, pushing the
                    // sign-in hint below it to the bottom.
                    Spacers.spacer(composer, LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true))
                    Texts.text(
                        StringResources.get(R.string.profile_sign_in_hint, composer), null, AppColors.MUTED, 0L, null,
                        0L, null, 0L, 0, false, 0, 0,
                        (composer.consume(LocalTypography) as Typography).smallStyle, composer, 0, 0, 65530
                    )
                    // Closes the login column; every child emitted since its startReusableNode
                    // belongs to it.
                    composer.endNode()
                }
                return Unit
            }

            else -> {
                val rectangle = RectangleShape
                val composer = p1 as Composer
                // Same skip rule as the login branch.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val padding = 16f
                    val base = Modifier
                    val padded = base.padding(padding.dp)
                    // Here subject must be a SettingsState, which the settings constructor ensures
                    // through its parameter type.
                    val settings = subject as SettingsState
                    val top = Arrangement.Top
                    val start = Alignment.Start
                    val columnPolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                    val keyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = UiHelpers.materializeModifier(composer, padded)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    ComposeKit.updateNode(columnPolicy, setMeasurePolicy, composer)
                    val setLocalMap = ComposeUiNode.SetResolvedCompositionLocals
                    ComposeKit.updateNode(localMap, setLocalMap, composer)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    ComposeKit.updateNode(modifier, setModifier, composer)
                    val languageTitle = StringResources.get(R.string.settings_language, composer)
                    // The first row shows the display language of the default locale and gets no
                    // click handler.
                    val displayLanguage = Locale.getDefault().displayLanguage
                    SettingsRows.row(languageTitle, displayLanguage, null, false, composer, 0, 12)
                    val gap = 10f
                    Spacers.spacer(composer, base.height(gap.dp))
                    val subtitleTitle = StringResources.get(R.string.settings_subtitle_lang, composer)
                    val prefs = settings.prefs
                    val language = prefs.subtitleLanguage
                    val languageLabel: String
                    // Label choice: null gives the automatic string, "off" gives the off string,
                    // and any other code is upper-cased with the US locale, so en becomes EN.
                    if (language == null) {
                        composer.startReplaceGroup(535948558)
                        languageLabel = StringResources.get(R.string.subtitle_auto, composer)
                        composer.endReplaceGroup()
                    } else if (language == "off") {
                        composer.startReplaceGroup(535950411)
                        languageLabel = StringResources.get(R.string.player_off, composer)
                        composer.endReplaceGroup()
                    } else {
                        // Each branch opens its own replace group with a distinct key, including
                        // this empty one, so switching branches replaces the group rather than
                        // reusing slots from another branch.
                        composer.startReplaceGroup(535952860)
                        composer.endReplaceGroup()
                        languageLabel = prefs.subtitleLanguage!!.uppercase(Locale.US)
                    }
                    composer.startReplaceGroup(535954459)
                    var languageClick = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The subtitle-language row's click handler is a StateToggle over firstState,
                    // created once and reused.
                    if (languageClick === empty) {
                        languageClick = StateToggle(firstState, 9)
                        composer.updateRememberedValue(languageClick)
                    }
                    val onLanguageClick = languageClick as Function0<*>
                    composer.endReplaceGroup()
                    SettingsRows.row(subtitleTitle, languageLabel, onLanguageClick, false, composer, 384, 8)
                    Spacers.spacer(composer, base.height(gap.dp))
                    val fullWidth = base.fillMaxWidth(1.0f)
                    val cornerRadius = 14f
                    // The card clips to 14 dp rounded corners, fills with the scheme's panel
                    // colour and pads 16 dp inside; the background uses a plain rectangle because
                    // the clip already rounds the corners.
                    val card = Widgets.clip(fullWidth, Shapes.rounded(cornerRadius)).background((composer.consume(LocalColorScheme) as ColorScheme).panelColor, rectangle).padding(padding.dp)
                    val cardPolicy = Columns.columnMeasurePolicy(top, start, composer, 0)
                    val cardKeyHash = composer.compoundKeyHash
                    val cardLocalMap = composer.currentCompositionLocalMap
                    val cardModifier = UiHelpers.materializeModifier(composer, card)
                    // A second node nested in the column holds the card and reuses the same
                    // factory and setters.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(cardPolicy, setMeasurePolicy, composer)
                    ComposeKit.updateNode(cardLocalMap, setLocalMap, composer)
                    if (composer.inserting || composer.rememberedValue() != cardKeyHash) {
                        ComposeSupport.applyCompositeKeyHash(cardKeyHash, composer, cardKeyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(cardModifier, setModifier, composer)
                    Texts.text(
                        StringResources.get(R.string.settings_subtitle_size, composer), null, AppColors.TEXT, 0L, null,
                        0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131066
                    )
                    Spacers.spacer(composer, base.height(gap.dp))
                    val chipPadding = 8f
                    // The chip row spaces its children 8 dp apart and centres them vertically.
                    val rowPolicy = Rows.rowMeasurePolicy(
                        Arrangements.spacedBy(chipPadding), Alignment.CenterVertically, composer, 6
                    )
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val rowModifier = UiHelpers.materializeModifier(composer, base)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(rowPolicy, setMeasurePolicy, composer)
                    ComposeKit.updateNode(rowLocalMap, setLocalMap, composer)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        ComposeSupport.applyCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(rowModifier, setModifier, composer)
                    composer.startReplaceGroup(-2006880640)
                    // One selectable chip per subtitle size
                    for ((size, labelRes) in listOf(
                        1 to R.string.size_small,
                        2 to R.string.size_medium,
                        3 to R.string.size_large
                    )) {
                        // A chip is selected when the stored size equals its number; with size 2
                        // the medium chip gets the accent background and the fixed text colour,
                        // while the others get a transparent background and muted text.
                        val selected = prefs.subtitleSize == size
                        val label = StringResources.get(labelRes, composer)
                        val textColor = if (selected) UiHelpers.colorFromLong(4279701511L) else AppColors.MUTED
                        val chip = Widgets.clip(base, Shapes.rounded(18f)).background(UiColor(if (selected) AppColors.ACCENT else BaseColors.TRANSPARENT), rectangle)
                        composer.startReplaceGroup(799073981)
                        val select = onAction
                        // Each chip's select action is rebuilt when onAction or that chip's size
                        // changes, and is otherwise reused.
                        val changed = composer.changed(select) or composer.changed(size)
                        var selectAction = composer.rememberedValue()
                        if (changed || selectAction === empty) {
                            selectAction = SizeSelectAction(size, select)
                            composer.updateRememberedValue(selectAction)
                        }
                        val onSelect = selectAction as Function0<*>
                        composer.endReplaceGroup()
                        // The 14 dp corner value also serves as the chip's horizontal padding,
                        // with 8 dp vertical padding inside the clickable area.
                        Texts.text(
                            label,
                            chip.clickable(onClick = onSelect as () -> Unit).padding(horizontal = cornerRadius.dp, vertical = chipPadding.dp),
                            textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131064
                        )
                    }
                    // Closes the loop group, then the row node, then the card node, in that order,
                    // leaving the outer column open.
                    composer.endReplaceGroup()
                    composer.endNode()
                    composer.endNode()
                    Spacers.spacer(composer, base.height(gap.dp))
                    // The about row has an empty value and calls onSecondaryClick.
                    SettingsRows.row(
                        StringResources.get(R.string.settings_about, composer), "", onSecondaryClick, false, composer,
                        48, 8
                    )
                    Spacers.spacer(composer, base.height(gap.dp))
                    val clearTitle = StringResources.get(R.string.settings_clear, composer)
                    composer.startReplaceGroup(535998682)
                    var clearClick = composer.rememberedValue()
                    // The clear row's handler is a StateToggle over flagState, made once and
                    // reused.
                    if (clearClick === empty) {
                        clearClick = StateToggle(flagState, 10)
                        composer.updateRememberedValue(clearClick)
                    }
                    val onClearClick = clearClick as Function0<*>
                    composer.endReplaceGroup()
                    SettingsRows.row(clearTitle, "", onClearClick, true, composer, 3504, 0)
                    // Closes the outer settings column opened at the start of this branch.
                    composer.endNode()
                }
                return Unit
            }
        }
    }

    /**
     * Settings constructor with mode 1; its parameter order differs from the login constructor, so
     * the values are reordered into the shared fields.
     */
    constructor(
        subject: SettingsState,
        onSecondaryClick: () -> Any?,
        firstState: MutableState<Any?>,
        onAction: (Any?) -> Any?,
        flagState: MutableState<Any?>,
    ) : this(1, onAction, onSecondaryClick, firstState, flagState, subject)
}
