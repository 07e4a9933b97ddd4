package app.fenleto.tv

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before

/** The start's commands through the host that ./run.sh starts: menus, dialogs, focus, swipes, the clock and started activities. */
class ConsoleHostTest : ConsoleHost() {
    private val output = ByteArrayOutputStream()
    private val standardIn: InputStream = System.`in`
    private val standardOut: PrintStream = System.out

    @Before
    fun commands() {
        System.setIn(
            listOf(
                "click Skip", "screen", "click Tap to play now", "screen", "click Subtitle language", "click Spanish", "screen",
                "click Subtitle language", "screen", "back", "screen", "click Subtitle language", "click Off", "screen",
                "swipe up", "screen", "swipe down", "screen", "back", "click Library", "screen", "click Home",
                "click Profile", "click Sign in", "click Sign in", "screen", "type ana", "click Password", "type pw", "screen",
                "click Sign in", "click Profile", "screen", "click Settings", "click Clear data", "screen", "click Cancel", "back",
                "click Salt and Honey", "click Favorites", "click Share", "back", "click Profile", "click Settings",
                "click Subtitle language", "click About", "click ES", "click Clear data", "click Clear data", "screen", "back",
                "click Skip", "click Library", "click Favorites", "screen", "quit",
            ).joinToString("\n").byteInputStream(),
        )
        System.setOut(PrintStream(output, true))
    }

    @After
    fun printed() {
        System.setIn(standardIn)
        System.setOut(standardOut)
        val lines = output.toString().lines()
        // a menu or dialog takes the clicks while it is open
        assertEquals(listOf("failed: click About (nothing shown that can be clicked: About)"), lines.filter { it.startsWith("failed") })
        val screens = output.toString().split("--\n")
        assertTrue(screens[0].contains("[Starting in 3…]"))
        // the cue of the language picked shows from the next second; Off shows none
        assertTrue(screens[1].contains("Night Shift 1\nNight Shift - Episode 1"))
        assertTrue(screens[2].contains("Turno de noche - Episodio 1"))
        assertTrue(screens[3].contains("[Off]\n[English]\n[Spanish]"))
        // back closes the menu and stays on the player; swipes move between episodes
        assertTrue(screens[4].contains("Night Shift 1") && !screens[4].contains("[Off]"))
        assertTrue(screens[5].contains("Night Shift 1") && !screens[5].contains("Episod"))
        assertTrue(screens[6].contains("Night Shift 2"))
        assertTrue(screens[7].contains("Night Shift 1"))
        // the episode's progress was recorded
        assertTrue(screens[8].contains("[History]\n[Favorites]\n[Night Shift]"))
        assertTrue(screens[9].contains("[Password]\nEnter a username and a password."))
        assertTrue(screens[10].contains("[ana]\n[Username]\n[••]\n[Password]"))
        assertTrue(screens[11].contains("ana\nSigned in"))
        assertTrue(screens[12].contains("Clear your history, favorites and settings on this device?\n[Cancel]"))
        // the dialog's Clear data cleared the settings and the favorite
        assertTrue(screens[13].contains("[Subtitle language]\n[Automatic]") && !screens[13].contains("Clear your history"))
        assertTrue(screens[14].contains("Nothing here yet"))
        assertTrue(lines.contains("started: android.intent.action.CHOOSER Salt and Honey - Fenleto TV"))
    }
}
