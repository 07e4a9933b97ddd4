/*
 * Checks composer-level lambdas by calling them directly with the test's composer. The screen slot
 * lambdas must emit their icons and labels. ThemedContentLambda must give its body the content
 * colour for its checked state, and must skip rerunning the body when told nothing changed. Each
 * themed lambda runs inside hosted, whose restart group lets state changes recompose it.
 */
package app.fenleto.tv2

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComposeBridgeTest {
    /**
     * Order 0 registers ComponentActivity with the package manager before the compose rule
     * launches it.
     */
    @get:Rule(order = 0)
    val registered = ComponentActivityRegistered()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    private val colors = ToggleColors(Color.Gray, Color.Red, Color.Blue)

    /** Hosts a composer-level lambda in a restart group of its own, as a composable caller does. */
    private fun hosted(lambda: ThemedContentLambda, changed: Int, composer: Composer) {
        val group = composer.startRestartGroup(0x7c01)
        lambda(group, changed)
        // The update scope calls hosted again with the restarting composer, so a state read inside
        // the lambda recomposes just this group.
        group.endRestartGroup()?.updateScope { restarted, _ -> hosted(lambda, changed, restarted) }
    }

    @Test
    fun screenSlotsShowTheirIconsAndTexts() {
        rule.setContent {
            ScreenSlotLambda.backIconContent(currentComposer, 0)
            ScreenSlotLambda.shareIconContent(currentComposer, 0)
            ScreenSlotLambda.homeLabelContent(currentComposer, 0)
            ScreenSlotLambda.profileIconContent(currentComposer, 0)
        }
        rule.onNodeWithContentDescription("Back").assertIsDisplayed()
        rule.onNodeWithContentDescription("Share").assertIsDisplayed()
        rule.onNodeWithText("Home").assertIsDisplayed()
        // the person icon is built once through the vector builder and cached for later slots
        assertEquals("Rounded.Person", AppUtils2.cachedIcon?.name)
    }

    @Test
    fun themedContentAnimatesToTheSelectedColour() {
        val selected = mutableStateOf(false)
        var seen = Color.Unspecified
        val body: ComposableBody = { seen = LocalContentColor.current; Text("Item") }
        // Reading selected.value here recomposes the outer content with the new checked flag
        // whenever the test changes it.
        rule.setContent { hosted(ThemedContentLambda(colors, true, selected.value, null, false, body), 0, currentComposer) }
        rule.onNodeWithText("Item").assertIsDisplayed()
        // Unchecked, the body sees the first of the three colours.
        assertEquals(Color.Gray, seen)
        selected.value = true
        // waitForIdle lets the test clock run the colour animation to its end before the colour is
        // read.
        rule.waitForIdle()
        assertEquals(Color.Red, seen)
        // and back to the unchecked colour
        rule.runOnIdle { selected.value = false }
        rule.waitForIdle()
        assertEquals(Color.Gray, seen)
    }

    @Test
    fun unchangedGroupIsSkippedAndKeepsItsContent() {
        val tick = mutableIntStateOf(0)
        var runs = 0
        val body: ComposableBody = { runs++; Text("Kept") }
        val lambda = ThemedContentLambda(colors, false, true, null, false, body)
        // changed is 0 on the first pass and 2 after tick changes. With 2, the group is skipped
        // and the body does not run again.
        rule.setContent { hosted(lambda, if (tick.intValue == 0) 0 else 2, currentComposer) }
        assertEquals(1, runs)
        // Changing tick recomposes the outer content, which calls hosted again with the same
        // lambda.
        tick.intValue = 1
        rule.waitForIdle()
        assertEquals(1, runs)
        rule.onNodeWithText("Kept").assertIsDisplayed()
    }
}
