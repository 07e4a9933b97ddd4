package app.fenleto.tv

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before

/** The start's commands through the host that ./run.sh starts: menus, dialogs, focus, the clock and started activities. */
class ConsoleHostTest : ConsoleHost() {
    private val output = ByteArrayOutputStream()
    private val standardIn: InputStream = System.`in`
    private val standardOut: PrintStream = System.out

    @Before
    fun commands() {
        System.setIn(
            listOf(
                "click Skip", "screen", "click Tap to play now", "click Subtitle language", "screen", "click Spanish", "back",
                "click Profile", "click Sign in", "click Sign in", "screen", "type ana", "click Password", "type pw", "screen",
                "click Sign in", "click Profile", "screen", "click Settings", "click Clear data", "screen", "click Cancel", "back",
                "click Night Shift", "click Share", "quit",
            ).joinToString("\n").byteInputStream(),
        )
        System.setOut(PrintStream(output, true))
    }

    @After
    fun printed() {
        System.setIn(standardIn)
        System.setOut(standardOut)
        val lines = output.toString().lines()
        assertEquals(emptyList<String>(), lines.filter { it.startsWith("failed") })
        val screens = output.toString().split("--\n")
        assertTrue(screens[0].contains("[Starting in 3…]"))
        assertTrue(screens[1].contains("[Off]\n[English]\n[Spanish]"))
        assertTrue(screens[2].contains("[Password]\nEnter a username and a password."))
        assertTrue(screens[3].contains("[ana]\n[Username]\n[••]\n[Password]"))
        assertTrue(screens[4].contains("ana\nSigned in"))
        assertTrue(screens[5].contains("Clear your history, favorites and settings on this device?\n[Cancel]"))
        assertTrue(lines.contains("started: android.intent.action.CHOOSER Night Shift - Fenleto TV"))
    }
}
