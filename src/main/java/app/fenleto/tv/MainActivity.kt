/*
 * Shows the app's screens in a dark Material3 theme, handing the navigation host the activity's
 * AppViewModel along with the current composer.
 */
package app.fenleto.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.currentComposer
import app.fenleto.tv2.AppUtils2
import app.fenleto.tv2.AppViewModel

class MainActivity : ComponentActivity() {
    /**
     * Scoped to this activity, so loginScreen's ViewModelProvider(activity) lookup gets this same
     * instance.
     */
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                // The scheme's background and content colour for every screen's plain text
                Surface(color = MaterialTheme.colorScheme.background) {
                    // Composer-level call: the composer and changed flags 0 are passed by hand.
                    AppUtils2.appNavHost(viewModel, currentComposer, 0)
                }
            }
        }
    }
}
