/*
 * Renders a full-screen onboarding flow: a dim grid of caller-supplied strings, a near-opaque
 * gradient over it, a skip button at the top end and, at the bottom, a pager over the fixed
 * onboardingPages list with a page indicator and a primary button. The pager state is the shared
 * state: the indicator, the button label and the button action all read its currentPage. The
 * primary button advances one page per click until the last page, where it calls onDone, while
 * skip calls onDone from any page. The pages parameter only feeds the backdrop grid, and the pager
 * content comes from onboardingPages.
 */
package app.fenleto.tv2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.fenleto.tv.R

import kotlinx.coroutines.launch

/**
 * Order here is pager order, and the last entry is the page whose button shows the start label and
 * finishes onboarding.
 */
val onboardingPages = listOf(
    OnboardingPage(R.string.onboarding_title_1, R.string.onboarding_body_1),
    OnboardingPage(R.string.onboarding_title_2, R.string.onboarding_body_2),
    OnboardingPage(R.string.onboarding_title_3, R.string.onboarding_body_3),
)

@Composable
fun showOnboarding(
    onDone: () -> Unit,
    pages: List<String>
) {
    // The page count comes from onboardingPages, so the pager has three pages however many strings
    // the pages parameter holds.
    val pagerState = rememberPagerState { onboardingPages.size }
    // Needed because animateScrollToPage is a suspend function and cannot run directly inside the
    // click callback.
    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0A0C))
            .testTag("onboarding_screen")
    ) {
        // Faded backdrop grid: at most three rows of three items
        Column(modifier = Modifier.fillMaxSize()) {
            // Example: ten strings chunk into sizes 3, 3, 3 and 1, and take(3) drops the last
            // chunk, so the tenth string never appears.
            pages.chunked(3).take(3).forEach { slideTexts ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    slideTexts.forEach { title ->
                        tvBodyText(title, null, Modifier.weight(1f).fillMaxSize(), 0.38f)
                    }
                    // Pad incomplete rows so every cell keeps the same width
                    repeat(3 - slideTexts.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        // Drawn after the grid inside the same Box, so it lies on top of it; the 0xF5 and 0xF7
        // alpha values let only a little of the grid show through.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0xF50B0A0C), Color(0xF70B0A0C), Color(0xF50B0A0C))
                    )
                )
        )

        // Skip calls onDone directly from any page, without going through the pager.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.End
        ) {
            TextButton(onClick = onDone) {
                Text(stringResource(R.string.languageMenuSkip))
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(28.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth()
            ) { page ->
                val item = onboardingPages[page]
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(item.titleRes))
                    Text(stringResource(item.bodyRes))
                }
            }

            Spacer(Modifier.height(24.dp))

            // Page indicator: the current page's bar is wider and lighter
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Reads pagerState.currentPage, so the bars recompose as the page changes, with
                // one bar per onboarding page.
                for (index in onboardingPages.indices) {
                    Box(
                        modifier = Modifier
                            .height(6.dp)
                            .fillMaxWidth(if (index == pagerState.currentPage) 0.12f else 0.04f)
                            .clip(CircleShape)
                            .background(if (index == pagerState.currentPage) Color.LightGray else Color.Gray)
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // With three pages lastIndex is 2, so pages 0 and 1 show the next label and page 2
            // shows the start label.
            val buttonText = stringResource(
                if (pagerState.currentPage == onboardingPages.lastIndex) R.string.onboarding_start
                else R.string.onboarding_next
            )
            PrimaryButton(
                text = buttonText,
                onClick = {
                    if (pagerState.currentPage == onboardingPages.lastIndex) {
                        onDone()
                    } else {
                        // This branch runs only below the last index, so currentPage + 1 stays
                        // within the pager's range.
                        scope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
