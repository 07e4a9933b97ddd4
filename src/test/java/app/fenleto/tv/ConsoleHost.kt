package app.fenleto.tv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.test.espresso.Espresso.pressBackUnconditionally
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host that starts the app for a person: MainActivity under Robolectric, driven by lines on
 * standard input (screen, click TEXT, type TEXT, back, swipe up|down, shot FILE.png, quit). Run by ./run.sh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land", shadows = [SpeakerAudioTrack::class])
open class ConsoleHost {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // The host's time moves only with the commands: a set step each
        rule.mainClock.autoAdvance = false
        settle()
        println("Fenleto TV started. Commands: screen, click TEXT, type TEXT, back, swipe up|down, shot FILE.png, quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val command = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "")
            try {
                when (command) {
                    "screen" -> screen()
                    "click" -> click(argument)
                    "type" -> type(argument)
                    "back" -> pressBackUnconditionally()
                    "swipe" -> swipe(argument)
                    "shot" -> shot(argument)
                    "quit" -> return
                    else -> println("unknown command: $command")
                }
                settle()
                if (command != "screen" && command != "shot") println("ok: $line")
                startedActivities()
            } catch (error: Throwable) {
                println("failed: $line (${error.message?.lineSequence()?.firstOrNull()})")
            }
        }
    }

    /** One command's step of time: Compose's clock and the main looper's, which the player's messages use. */
    private fun settle() {
        repeat(5) {
            rule.mainClock.advanceTimeBy(200)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(100)
            rule.waitForIdle()
        }
    }

    /** Whether a node is placed and some of it lies inside its window. */
    private fun shown(node: SemanticsNode) = node.layoutInfo.isPlaced && !node.boundsInWindow.isEmpty

    /** Clicks the first shown node of the topmost window with that text or content description that can be clicked. */
    private fun click(text: String) {
        val nodes = rule.onAllNodes((hasText(text) or hasContentDescription(text)) and hasClickAction())
        val top = rule.onAllNodes(isRoot()).fetchSemanticsNodes().last().root
        val index = nodes.fetchSemanticsNodes().indexOfFirst { it.root === top && shown(it) }
        if (index < 0) throw AssertionError("nothing shown that can be clicked: $text")
        nodes[index].performClick()
    }

    /** A finger's drag up or down over the main window. */
    private fun swipe(direction: String) {
        val main = rule.onAllNodes(isRoot()).onFirst()
        when (direction) {
            "up" -> main.performTouchInput { swipeUp() }
            "down" -> main.performTouchInput { swipeDown() }
            else -> throw IllegalArgumentException("swipe up or swipe down")
        }
    }

    /** Types into the field that has focus, else into the first field. */
    private fun type(text: String) {
        val focused = rule.onAllNodes(hasSetTextAction() and isFocused())
        val fields = if (focused.fetchSemanticsNodes().isNotEmpty()) focused else rule.onAllNodes(hasSetTextAction())
        fields.onFirst().performTextInput(text)
    }

    /** Prints each shown text of every window, the main one first, marking the ones that can be clicked. */
    private fun screen() {
        fun visit(node: SemanticsNode, clickable: Boolean) {
            val canClick = clickable || node.config.getOrNull(SemanticsActions.OnClick) != null
            val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            if (shown(node)) texts.filter { it.isNotBlank() }.forEach { println(if (canClick) "[$it]" else it) }
            node.children.forEach { visit(it, canClick) }
        }
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { visit(it, false) }
        println("--")
    }

    /** Prints each activity that the app started: its action and the text it carries. */
    private fun startedActivities() {
        val app = shadowOf(rule.activity.application)
        while (true) {
            val intent = app.nextStartedActivity ?: return
            @Suppress("DEPRECATION")
            val carried = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent
            println("started: ${intent.action} ${carried.getStringExtra(Intent.EXTRA_TEXT).orEmpty()}")
        }
    }

    private fun shot(path: String) {
        val decor = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { decor.draw(Canvas(bitmap)) }
        File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $path")
    }
}
