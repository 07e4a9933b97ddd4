/*
 * Runs ComposeLambda with different kind numbers, each in its own restart group through hosted,
 * and checks what each kind composes. The kinds covered are rows and bars around their content, a
 * popup that measures its content, composition locals provided to a block, a dialog body, Android
 * locals for a view owner, and a reusable host that hides and restores its content. Content is
 * given either as a plain composable body or as a ComposableBlock that reaches the composer
 * directly.
 */
package app.fenleto.tv2

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.IntSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.compose.ui.Modifier

@RunWith(RobolectricTestRunner::class)
class ComposedPiecesTest {
    @get:Rule(order = 0)
    val registered = ComponentActivityRegistered()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /** Hosts a composer-level lambda in a restart group of its own, as a composable caller does. */
    private fun hosted(lambda: ComposeLambda, composer: Composer) {
        val group = composer.startRestartGroup(0x7c02)
        lambda(group, 0)
        // Rerunning hosted on restart lets state read by the lambda, such as the visibility flag,
        // recompose it.
        group.endRestartGroup()?.updateScope { restarted, _ -> hosted(lambda, restarted) }
    }

    /**
     * The block ignores its first and last arguments and composes a Text through the composer it
     * is handed.
     */
    private fun scoped(text: String): ComposableBlock = { _, composer, _ -> bridge(composer, 0) { Text(text) } }

    @Test
    fun rowsAndWrappersComposeTheirContent() {
        val placement = PlacementState(true)
        val local = compositionLocalOf { "none" }
        var provided = ""
        val popup: ComposableBody = { Text("Popup") }
        val dialog: ComposableBody = { Text("Dialog") }
        rule.setContent {
            hosted(ComposeLambda(3, PaddingValues(), scoped("Button row")), currentComposer)
            hosted(ComposeLambda(14, WindowInsets(0, 0, 0, 0), scoped("Bar row")), currentComposer)
            hosted(ComposeLambda(2, placement, mutableStateOf(popup)), currentComposer)
            // Reads the local straight from the composer, so provided shows the value that kind 13
            // put in place.
            val content: ComposableBlock = { _, composer, _ -> provided = composer.consume(local) }
            hosted(ComposeLambda(13, LocalValues(arrayOf(local provides "given")), content), currentComposer)
            hosted(ComposeLambda(-1, Modifier, dialog), currentComposer)
        }
        for (text in listOf("Button row", "Bar row", "Popup", "Dialog")) rule.onNodeWithText(text).assertIsDisplayed()
        // After layout, the popup has recorded a measured size for its content, and that size is
        // not zero.
        assertNotNull(placement.popupContentSize)
        assertEquals(false, placement.popupContentSize == IntSize.Zero)
        assertEquals("given", provided)
    }

    @Test
    fun androidLocalsAreProvidedForTheOwner() {
        var seen: Any? = null
        val content: ComposableBody = { seen = LocalView.current }
        rule.setContent {
            val owner = LocalView.current
            // The owner passed in is the view that hosts this composition.
            hosted(ComposeLambda(0, owner, content), currentComposer)
        }
        rule.waitForIdle()
        assertNotNull(seen)
    }

    @Test
    fun reusableHostDeactivatesHiddenContentAndShowsItAgain() {
        val visible = mutableStateOf(true)
        val slot: ComposableBody = { Text("Slot") }
        rule.setContent { hosted(ComposeLambda(9, VisibilityToggle(visible), slot), currentComposer) }
        rule.onNodeWithText("Slot").assertIsDisplayed()
        // Hiding removes the slot from the tree, and showing it again brings the same text back.
        visible.value = false
        rule.waitForIdle()
        rule.onNodeWithText("Slot").assertDoesNotExist()
        visible.value = true
        rule.waitForIdle()
        rule.onNodeWithText("Slot").assertIsDisplayed()
    }
}
