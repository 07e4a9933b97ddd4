@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs a real @Composable from composer-level code: the lambda compiles to a Function2 taking the
 * composer and the changed flags.
 */
@Suppress("UNCHECKED_CAST")
fun bridge(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as Function2<Composer, Int, Unit>).invoke(composer, changed)
}
