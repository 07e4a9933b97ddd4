/*
 * Checks that a box drawn and described through ValueCallback carries a cursor handle entry in its
 * semantics. Kind 0 builds the draw result inside drawWithCache, and kind 1 writes the handle
 * position into the semantics configuration.
 */
package app.fenleto.tv2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CursorHandleTest {
    @get:Rule(order = 0)
    val registered = ComponentActivityRegistered()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun handleReportsItsPositionAsACursorHandle() {
        // Holds the raw bits of x = 10 in the high 32 bits and y = 20 in the low 32, the same
        // layout packFloats uses.
        val position = (10f.toRawBits().toLong() shl 32) or 20f.toRawBits().toLong()
        rule.setContent {
            Box(
                Modifier.size(48.dp).testTag("handle")
                    .drawWithCache { ValueCallback(Color.Red.packed, 0)(this) as DrawResult }
                    .semantics { ValueCallback(position, 1)(this) },
            )
        }
        rule.waitForIdle()
        val info = rule.onNodeWithTag("handle").fetchSemanticsNode().config[SemanticKeys.handlePosition]
        // The handle must be a cursor handle carrying the same packed position, anchored in the
        // middle.
        assertEquals(HandleInfo(HandleKind.Cursor, position, HandleAnchor.Middle, true), info)
    }
}
