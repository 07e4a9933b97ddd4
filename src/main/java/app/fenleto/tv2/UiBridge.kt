@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// State holders under the names the files use.

typealias ValueHolder = State<Any?>
typealias DerivedValue = State<Any?>
typealias MutableValueHolder = MutableState<Any?>
typealias MutableValue = MutableState<Any?>
typealias ObservableValue = MutableState<Any?>
typealias StateStack = SnapshotStateList<Any?>
typealias LocalMap = CompositionLocalMap
typealias CompositionLocalKey = CompositionLocal<*>

/** The cold-open countdown: an observable Int. */
typealias CountdownState = MutableIntState

fun CountdownState(initial: Int): MutableIntState = mutableIntStateOf(initial)

fun MutableIntState.current(): Int = intValue

// Layout values.

typealias LayoutPolicy = MeasurePolicy
typealias ColumnPolicy = MeasurePolicy
typealias RowPolicy = MeasurePolicy
typealias BoxAlignment = Alignment
typealias HorizontalAlignment = Alignment.Horizontal
typealias VerticalAlignment = Alignment.Vertical
typealias VerticalArrangement = Arrangement.Vertical
typealias RectShape = Shape
typealias RoundedShape = RoundedCornerShape

val EmptyModifier: Modifier = Modifier

object BaseModifier {
    val INSTANCE: Modifier = Modifier
}

object UiDefaults {
    val topStart: Alignment = Alignment.TopStart
    val bottomStart: Alignment = Alignment.BottomStart
    val center: Alignment = Alignment.Center
    val centerHorizontally: Alignment.Horizontal = Alignment.CenterHorizontally
    val centerVertically: Alignment.Vertical = Alignment.CenterVertically
    val start: Alignment.Horizontal = Alignment.Start
    val top: Alignment.Vertical = Alignment.Top
    val neverEqualPolicy: SnapshotMutationPolicy<Any?> = neverEqualPolicy()
    val referentialEqualityPolicy: SnapshotMutationPolicy<Any?> = referentialEqualityPolicy()
}

object Arrangements {
    val top: Arrangement.Vertical = Arrangement.Top
    val TOP: Arrangement.Vertical = top
    val start: Arrangement.Horizontal = Arrangement.Start
    fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)
    fun spacedBy(space: Int): Arrangement.HorizontalOrVertical = spacedBy(space.toFloat())
}

fun ContentPadding(start: Float, top: Float, end: Float, bottom: Float): PaddingValues =
    PaddingValues(start.dp, top.dp, end.dp, bottom.dp)

object Boxes {
    fun boxMeasurePolicy(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy =
        BoxLayouts.measurePolicy(alignment, propagateMinConstraints)

    fun box(modifier: Modifier, composer: Composer, changed: Int) = bridge(composer, 0) { Box(modifier) }
}

object Columns {
    fun columnMeasurePolicy(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
        bridge(composer, 0) { columnMeasurePolicy(arrangement, alignment) }
}

object ColumnPolicyFactory {
    fun create(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int) =
        Columns.columnMeasurePolicy(arrangement, alignment, composer, changed)
}

object Rows {
    fun rowMeasurePolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int): MeasurePolicy =
        bridge(composer, 0) { rowMeasurePolicy(arrangement, alignment) }
}

object RowPolicyFactory {
    fun create(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int) =
        Rows.rowMeasurePolicy(arrangement, alignment, composer, changed)
}

object RowScopeImpl {
    val instance: RowScope = RowScopeInstance

    fun weighted(scope: RowScope, modifier: Modifier): Modifier = with(scope) { modifier.weight(1f) }
}

object Spacers {
    fun spacer(composer: Composer, modifier: Modifier) = bridge(composer, 0) { Spacer(modifier) }
}

// Shapes.

object Shapes {
    val circle: Shape = CircleShape
    fun rounded(radius: Float): RoundedCornerShape = RoundedCornerShape(radius.dp)
}

object CornerShapes {
    fun rounded(radius: Float): RoundedCornerShape = Shapes.rounded(radius)
}

object UiUtils {
    fun clip(modifier: Modifier, shape: Shape): Modifier = modifier.clip(shape)
    fun materializeModifier(composer: Composer, modifier: Modifier): Modifier = UiHelpers.materializeModifier(composer, modifier)
    fun colorOf(argb: Long): Long = UiHelpers.colorFromLong(argb)
    var historyIcon: ImageVector? = null
}

object Widgets {
    fun clip(modifier: Modifier, shape: Shape): Modifier = UiUtils.clip(modifier, shape)
}

// Colours: packed as the Long of Color.value, as Compose passes them (Color.Unspecified is 16).

typealias UiColor = Color

fun UiColor(packed: Long): Color = Color(packed.toULong())

val Color.Companion.black: Long get() = Color.Black.packed
val Color.Companion.transparent: Long get() = Color.Transparent.packed
val Color.Companion.unspecified: Long get() = Color.Unspecified.packed

fun Color.Companion.withAlpha(color: Long, alpha: Float): Long = UiColor(color).copy(alpha = alpha).packed

object BaseColors {
    val TRANSPARENT: Long = UiColor.transparent
    val defaultFill: Long = UiColor.black
}

object LayoutSpec {
    fun verticalGradient(colors: List<Color?>): Brush = Brush.verticalGradient(colors.map { it ?: Color.Unspecified })
}

/** The app's palette: warm accent on a near-black background. */
object Palette {
    val accent: Long = UiHelpers.colorFromLong(0xFFD6B36AL)
    val surface: Long = UiHelpers.colorFromLong(0xFF1A1408L)
    val textPrimary: Long = UiHelpers.colorFromLong(0xFFF5F1E8L)
    val textSecondary: Long = UiHelpers.colorFromLong(0xFFA59E90L)
}

object AppColors {
    val ACCENT: Long = Palette.accent
    val TEXT: Long = Palette.textPrimary
    val MUTED: Long = Palette.textSecondary
}

object ThemeColors {
    val iconColor: Long = Palette.textPrimary
    val hintColor: Long = Palette.textSecondary
}

// Theme locals.

typealias TextStyles = Typography
typealias TypeScale = Typography
typealias TextStyleValue = TextStyle
typealias ColorPalette = ColorScheme

val Typography.headline: TextStyle get() = headlineSmall
val Typography.smallStyle: TextStyle get() = bodySmall
val ColorScheme.errorColor: Color get() = error
val ColorScheme.panelColor: Color get() = surfaceVariant

object TypographyLocals {
    val localTypography: CompositionLocal<Typography> = androidx.compose.material3.LocalTypography
}

object LocalTypographies {
    val CURRENT = TypographyLocals.localTypography
}

object ThemeKit {
    val localColorScheme: CompositionLocal<ColorScheme> = androidx.compose.material3.LocalColorScheme
}

object LocalColors {
    val CURRENT = ThemeKit.localColorScheme
}

// Composables called with an explicit composer.

object Texts {
    /**
     * Material3 Text. defaults has a bit per parameter of the real Text (text 0, modifier 1, color 2,
     * ..., overflow 11, softWrap 12, maxLines 13, minLines 14, style 16); a set bit takes the default.
     */
    fun text(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: FontStyle?, letterSpacing: Long,
        textDecoration: TextDecoration?, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        style: TextStyle?, composer: Composer, changed: Int, changed1: Int, defaults: Int,
    ) = bridge(composer, 0) {
        Text(
            text,
            modifier = if (defaults and 0x2 == 0 && modifier != null) modifier else Modifier,
            color = if (defaults and 0x4 == 0) UiColor(color) else Color.Unspecified,
            overflow = if (defaults and 0x800 == 0) TextOverflow(overflow) else TextOverflow.Clip,
            softWrap = if (defaults and 0x1000 == 0) softWrap else true,
            maxLines = if (defaults and 0x2000 == 0) maxLines else Int.MAX_VALUE,
            minLines = if (defaults and 0x4000 == 0) minLines else 1,
            style = if (defaults and 0x10000 == 0 && style != null) style else LocalTextStyleValue.current,
        )
    }
}

typealias TextComposables = Texts

private val LocalTextStyleValue = androidx.compose.material3.LocalTextStyle

object IconComposables {
    /** Material3 Icon; defaults bit 2 leaves the modifier, bit 3 the tint (the content colour) at its default. */
    fun icon(image: ImageVector, description: String?, modifier: Modifier?, tint: Long, composer: Composer, changed: Int, defaults: Int) =
        bridge(composer, 0) {
            Icon(
                image, description,
                modifier = if (defaults and 0x4 == 0 && modifier != null) modifier else Modifier,
                tint = if (defaults and 0x8 == 0) UiColor(tint) else LocalContentColor.current,
            )
        }
}

object Animations {
    fun animateFloat(target: Float, spec: AnimationSpec<Float>, composer: Composer, changed: Int, defaults: Int): State<Float> =
        bridge<State<Float>>(composer, 0) { animateFloatAsState(target, spec) }
}

// Icons: vectors built with the real ImageVector builder.

typealias VectorIcon = ImageVector
typealias SolidColorFill = SolidColor

fun SolidFill(packed: Long): SolidColor = SolidColor(UiColor(packed))

fun SolidColorFill(packed: Long): SolidColor = SolidFill(packed)

/** The vector path builder; the Int is a leftover tag and picks nothing. */
fun PathBuilder(tag: Int): PathBuilder = PathBuilder()

fun PathBuilder.relativeCurveTo(dx1: Float, dy1: Float, dx2: Float, dy2: Float, dx3: Float, dy3: Float) =
    curveToRelative(dx1, dy1, dx2, dy2, dx3, dy3)

fun PathBuilder.relativeLineTo(dx: Float, dy: Float) = lineToRelative(dx, dy)

fun PathBuilder.relativeVerticalLineTo(dy: Float) = verticalLineToRelative(dy)

/** A horizontal line to an absolute x, appended to a path's node list. */
fun SingleValuePathNode(x: Float): PathNode = PathNode.HorizontalTo(x)

object VectorBuilder {
    /** A 24 dp material icon builder. */
    operator fun invoke(name: String): ImageVector.Builder =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f, autoMirror = false)

    fun addPath(builder: ImageVector.Builder, nodes: List<PathNode>, fill: SolidColor) {
        builder.addPath(pathData = nodes, fill = fill)
    }
}

typealias ImageVectorBuilder = VectorBuilder

object VectorPaths {
    val emptyPath: List<PathNode> = emptyList()
}

object ShareIcons {
    var cachedShareIcon: ImageVector? = null
}

object HomeIcons {
    var cachedHomeIcon: ImageVector? = null
}

object BackArrowIcons {
    fun backArrow(): ImageVector = Icons.AutoMirrored.Rounded.ArrowBack
}

object SearchIcons {
    fun search(): ImageVector = Icons.Rounded.Search
}

object LibraryIcons {
    fun library(): ImageVector = Icons.AutoMirrored.Rounded.List
}

object ComposeKit {
    fun searchIcon(): ImageVector = SearchIcons.search()
}
