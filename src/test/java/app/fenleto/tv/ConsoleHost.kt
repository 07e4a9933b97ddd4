package app.fenleto.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host that starts the app for a person: MainActivity under Robolectric, driven by lines on
 * standard input (screen, click TEXT, type TEXT, back, shot FILE.png, quit). Run by ./run.sh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class ConsoleHost {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        rule.waitForIdle()
        println("Fenleto TV started. Commands: screen, click TEXT, type TEXT, back, shot FILE.png, quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            val command = line.substringBefore(' ')
            val argument = line.substringAfter(' ', "")
            try {
                when (command) {
                    "screen" -> screen()
                    "click" -> rule.onAllNodes(hasText(argument) or hasContentDescription(argument)).onFirst().performClick()
                    "type" -> rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(argument)
                    "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                    "shot" -> shot(argument)
                    "quit" -> return
                    else -> println("unknown command: $command")
                }
                settle()
                if (command != "screen" && command != "shot") println("ok: $line")
            } catch (error: Throwable) {
                println("failed: $line (${error.message?.lineSequence()?.firstOrNull()})")
            }
        }
    }

    /** Lets the clock, the store's writes and the main looper catch up with a command. */
    private fun settle() {
        repeat(5) {
            rule.mainClock.advanceTimeBy(200)
            Thread.sleep(100)
            rule.waitForIdle()
        }
    }

    /** Prints each text on screen, marking the ones that can be clicked. */
    private fun screen() {
        fun visit(node: SemanticsNode, clickable: Boolean) {
            val canClick = clickable || node.config.getOrNull(SemanticsActions.OnClick) != null
            val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            texts.filter { it.isNotBlank() }.forEach { println(if (canClick) "[$it]" else it) }
            node.children.forEach { visit(it, canClick) }
        }
        visit(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode(), false)
        println("--")
    }

    private fun shot(path: String) {
        val decor = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { decor.draw(Canvas(bitmap)) }
        File(path).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $path")
    }
}
