package app.fenleto.tv2

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope

/** One onboarding step: a title and a body string. */
data class OnboardingPage(val titleRes: Int, val bodyRes: Int)

object PageCatalog {
    val items = onboardingPages
}

// The pager under the names TaskActionLambda gives it: the onboarding pager (kind 1) and the player's episode pager (kind 3).

/** Kind 5 moves the onboarding pager to its next page. */
class SuspendActionLambda(val state: PagerState, val completion: Any?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        state.animateScrollToPage(state.currentPage + 1)
    }
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled) {
        Text(text)
    }
}

/** A cover image loaded from its URI, drawn with the given alpha (the onboarding backdrop cell). */
@Composable
fun tvBodyText(url: String?, contentDescription: String?, modifier: Modifier, alpha: Float) {
    AsyncImage(model = url, contentDescription = contentDescription, modifier = modifier, alpha = alpha, contentScale = ContentScale.Crop)
}
