/*
 * Adapts Compose foundation and Material3 APIs to calls that pass an explicit Composer with change
 * and defaults bit masks, and to colours packed as Long values. The composable wrappers hand their
 * body to bridge with the given composer. In defaults, each bit decides whether a parameter takes
 * the passed value or the library default, and a null modifier, style or padding also falls back.
 * Colours travel as packed Longs from Palette through AppColors and ThemeColors, and UiColor
 * unpacks them only where a library call needs a Color. Search-field colours are kept as
 * FieldColors per ColorScheme in a weak cache and turned into TextFieldColors on each field call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import java.util.Locale
import java.util.WeakHashMap
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.List
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// State holders under the names the files use.


/** The cold-open countdown: an observable Int. */

fun CountdownState(initial: Int): MutableIntState = mutableIntStateOf(initial)

/**
 * Reads intValue, so a call made during composition subscribes that scope to the countdown, and a
 * later change recomposes it.
 */
fun MutableIntState.current(): Int = intValue

// Layout values.


object Arrangements {
    /**
     * The Float is taken as dp, so spacedBy(12f) gives Arrangement.spacedBy(12.dp), which works
     * for both rows and columns.
     */
    fun spacedBy(space: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(space.dp)
    /**
     * Converts to Float and reuses the Float overload, so spacedBy(8) and spacedBy(8f) give the
     * same arrangement.
     */
    fun spacedBy(space: Int): Arrangement.HorizontalOrVertical = spacedBy(space.toFloat())
}

/**
 * All four values are dp, in start, top, end, bottom order. Start and end follow the layout
 * direction, so they swap sides in right-to-left layouts.
 */
fun ContentPadding(start: Float, top: Float, end: Float, bottom: Float): PaddingValues =
    PaddingValues(start.dp, top.dp, end.dp, bottom.dp)

object Boxes {
    // Returns the same measure policy the foundation Box uses for this alignment and
    // min-constraint setting.
    fun boxMeasurePolicy(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy =
        maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints)

    // Emits a Box with no content, so it only takes up space and draws what the modifier adds.
    fun box(modifier: Modifier, composer: Composer, changed: Int) = bridge(composer, 0) { Box(modifier) }
}

object Columns {
    /**
     * Returns the foundation Column's own measure policy for these arguments, computed through
     * bridge with the given composer.
     */
    fun columnMeasurePolicy(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
        bridge(composer, 0) { columnMeasurePolicy(arrangement, alignment) }
}

object Rows {
    /**
     * Returns the foundation Row's policy for these arguments, in the same way as the column
     * version.
     */
    fun rowMeasurePolicy(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int): MeasurePolicy =
        bridge(composer, 0) { rowMeasurePolicy(arrangement, alignment) }
}

object RowScopeImpl {
    /**
     * Always weight 1 with fill, so two weighted children in a row split the space left after the
     * unweighted children equally.
     */
    fun weighted(scope: RowScope, modifier: Modifier): Modifier = with(scope) { modifier.weight(1f) }
}

object Spacers {
    /**
     * Emits an empty Spacer whose size comes only from the modifier.
     */
    fun spacer(composer: Composer, modifier: Modifier) = bridge(composer, 0) { Spacer(modifier) }
}

// Shapes.

object Shapes {
    /**
     * One radius in dp for all four corners, so rounded(8f) rounds each corner by 8 dp.
     */
    fun rounded(radius: Float): RoundedCornerShape = RoundedCornerShape(radius.dp)
}

object UiUtils {
    /**
     * Clips the drawing of the modified content to shape. The passed modifier comes first in the
     * chain, and the clip is added after it.
     */
    fun clip(modifier: Modifier, shape: Shape): Modifier = modifier.clip(shape)
    /**
     * Shared and mutable. It stays null until code stores an icon in it, so every reader must
     * handle null.
     */
    var historyIcon: ImageVector? = null
}

// Colours: packed as the Long of Color.value, as Compose passes them (Color.Unspecified is 16).


fun UiColor(packed: Long): Color = Color(packed.toULong())

/**
 * These return the library colours in packed Long form, which UiColor turns back into the same
 * Color.
 */
val Color.Companion.black: Long get() = Color.Black.packed
val Color.Companion.transparent: Long get() = Color.Transparent.packed
/**
 * Serves as the "no colour given" value for Long colour parameters, because UiColor of it gives
 * Color.Unspecified.
 */
val Color.Companion.unspecified: Long get() = Color.Unspecified.packed

/**
 * Unpacks the colour, replaces only the alpha and packs it again. For example, withAlpha(black,
 * 0.5f) is black at half opacity, with red, green, blue and colour space unchanged.
 */
fun Color.Companion.withAlpha(color: Long, alpha: Float): Long = UiColor(color).copy(alpha = alpha).packed

object BaseColors {
    /**
     * Read once, when BaseColors is first used.
     */
    val TRANSPARENT: Long = Color.transparent
    val defaultFill: Long = Color.black
}

object LayoutSpec {
    /**
     * Null entries become Color.Unspecified, and the colours are spread evenly from the top to the
     * bottom of the area the brush fills.
     */
    fun verticalGradient(colors: List<Color?>): Brush = Brush.verticalGradient(colors.map { it ?: Color.Unspecified })
}

/** The app's palette: warm accent on a near-black background. */
object Palette {
    /**
     * Each palette value is computed once through UiHelpers.colorFromLong, when Palette is first
     * touched.
     */
    val accent: Long = UiHelpers.colorFromLong(0xFFD6B36AL)
    val surface: Long = UiHelpers.colorFromLong(0xFF1A1408L)
    val textPrimary: Long = UiHelpers.colorFromLong(0xFFF5F1E8L)
    val textSecondary: Long = UiHelpers.colorFromLong(0xFFA59E90L)
}

object AppColors {
    /**
     * These copy Palette's values when AppColors is initialised, so Palette is initialised before
     * them.
     */
    val ACCENT: Long = Palette.accent
    val TEXT: Long = Palette.textPrimary
    val MUTED: Long = Palette.textSecondary
}

object ThemeColors {
    /**
     * The same colours as Palette's text roles, under names for icons and hints.
     */
    val iconColor: Long = Palette.textPrimary
    val hintColor: Long = Palette.textSecondary
}

// Theme locals.


val Typography.headline: TextStyle get() = headlineSmall
val Typography.smallStyle: TextStyle get() = bodySmall
// Passed as a text colour, so packed like the other colours the Text adapter takes.
val ColorScheme.errorColor: Long get() = error.packed
/**
 * Returned as a Color rather than packed, for parameters typed Color such as the scaffold's
 * containerColor.
 */
val ColorScheme.panelColor: Color get() = surfaceVariant

/**
 * An empty receiver for extensions such as colorFor.
 */
object ThemeKit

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
        // A clear bit uses the passed value. With defaults = 0x6, both the modifier (0x2) and the
        // colour (0x4) fall back, while a maxLines of 3 still applies if 0x2000 is clear. A null
        // modifier or style also falls back, even when its bit is clear.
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

/**
 * A second name for Texts; both refer to the same object.
 */
typealias TextComposables = Texts

/**
 * Read with .current inside composition, so a null or defaulted style takes the nearest provided
 * text style.
 */
private val LocalTextStyleValue = androidx.compose.material3.LocalTextStyle

object IconComposables {
    /** Material3 Icon; defaults bit 2 leaves the modifier, bit 3 the tint (the content colour) at its default. */
    fun icon(image: ImageVector, description: String?, modifier: Modifier?, tint: Long, composer: Composer, changed: Int, defaults: Int) =
        bridge(composer, 0) {
            // With 0x8 clear, the unpacked tint is used as given. Passing the unspecified colour
            // gives Color.Unspecified, which Icon treats as no tint and draws the vector's own
            // colours.
            Icon(
                image, description,
                modifier = if (defaults and 0x4 == 0 && modifier != null) modifier else Modifier,
                tint = if (defaults and 0x8 == 0) UiColor(tint) else LocalContentColor.current,
            )
        }
}

object Animations {
    /**
     * Returns a State that animates from its last value toward target with spec whenever target
     * changes. On the first composition it starts at target.
     */
    fun animateFloat(target: Float, spec: AnimationSpec<Float>, composer: Composer, changed: Int, defaults: Int): State<Float> =
        bridge<State<Float>>(composer, 0) { animateFloatAsState(target, spec) }
}

// Icons: vectors built with the real ImageVector builder.


fun SolidFill(packed: Long): SolidColor = SolidColor(UiColor(packed))

/** The vector path builder; the Int is a leftover tag and picks nothing. */
fun PathBuilder(tag: Int): PathBuilder = PathBuilder()

/**
 * The six values are offsets from the current point: the two control points and the end point of a
 * cubic curve.
 */
fun PathBuilder.relativeCurveTo(dx1: Float, dy1: Float, dx2: Float, dy2: Float, dx3: Float, dy3: Float) =
    curveToRelative(dx1, dy1, dx2, dy2, dx3, dy3)

/**
 * Draws a line to the current point plus (dx, dy) and moves the current point there.
 */
fun PathBuilder.relativeLineTo(dx: Float, dy: Float) = lineToRelative(dx, dy)

/**
 * Moves only vertically, by dy from the current point.
 */
fun PathBuilder.relativeVerticalLineTo(dy: Float) = verticalLineToRelative(dy)

/** A horizontal line to an absolute x, appended to a path's node list. */
fun SingleValuePathNode(x: Float): PathNode.HorizontalTo = PathNode.HorizontalTo(x)

/**
 * invoke builds a 24 by 24 dp icon whose viewport is also 24 units, so one path unit is one dp.
 * autoMirror false keeps the icon unflipped in right-to-left layouts.
 */
object VectorBuilder {
    /** A 24 dp material icon builder. */
    operator fun invoke(name: String): ImageVector.Builder =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f, autoMirror = false)

    fun addPath(builder: ImageVector.Builder, nodes: List<PathNode>, fill: SolidColor) {
        // Adds one filled path to the builder. Paths are drawn in the order they are added.
        builder.addPath(pathData = nodes, fill = fill)
    }
}

typealias ImageVectorBuilder = VectorBuilder

object VectorPaths {
    /**
     * A shared empty node list, which draws nothing when added.
     */
    val emptyPath: List<PathNode> = emptyList()
}

object ShareIcons {
    /**
     * Null until first built. The first caller to store an icon here makes it the one every later
     * read gets.
     */
    var cachedShareIcon: ImageVector? = null
}

object HomeIcons {
    /**
     * Follows the same caching rule as the share icon.
     */
    var cachedHomeIcon: ImageVector? = null
}

object BackArrowIcons {
    /**
     * The auto-mirrored variant points the other way in right-to-left layouts.
     */
    fun backArrow(): ImageVector = Icons.AutoMirrored.Rounded.ArrowBack
}

object SearchIcons {
    fun search(): ImageVector = Icons.Rounded.Search
}

object LibraryIcons {
    /**
     * The library tab icon is the rounded list glyph, also auto-mirrored.
     */
    fun library(): ImageVector = Icons.AutoMirrored.Rounded.List
}

/** Holders of the bridge's and the app's composer-level functions, filled by extensions where they are written. */
object MediaKit

/**
 * An empty receiver. Its getOrNull extension reads a semantics property, or gives null when the
 * property is absent.
 */
object SemanticsKit

object ComposeKit {
    /**
     * Gives the same vector as SearchIcons.search.
     */
    fun searchIcon(): ImageVector = SearchIcons.search()
}

// Screens' building blocks.

object Scaffolds {
    /** Material3 Scaffold with a bottom bar, a container colour and its content, as the home screen fills it. */
    fun scaffold(
        modifier: Modifier?, topBar: ComposableLambda?, bottomBar: ComposableLambda?, snackbarHost: ComposableLambda?,
        floatingActionButton: ComposableLambda?, floatingActionButtonPosition: Int, containerColor: Color, contentColor: Long,
        contentWindowInsets: Any?, content: ComposableLambda, composer: Composer, changed: Int,
    ) = bridge(composer, 0) {
        // Only the modifier, top and bottom bars, container colour and content reach Scaffold. A
        // null bar leaves an empty slot. The inner padding the bars take up is passed to content
        // as its first argument, so the body can keep clear of them.
        Scaffold(
            modifier ?: Modifier,
            topBar = { topBar?.invoke(currentComposer, 0) },
            bottomBar = { bottomBar?.invoke(currentComposer, 0) },
            containerColor = containerColor,
        ) { padding -> content(padding, currentComposer, 0) }
    }
}


object PagerKit {
    /**
     * pageCount is read again whenever the pager needs the count. Its result must be an Int, or
     * the cast throws ClassCastException.
     */
    fun rememberPager(pageCount: Function0<*>, composer: Composer): PagerState =
        bridge<PagerState>(composer, 0) { rememberPagerState { pageCount() as Int } }
}

/**
 * The inputs become keys, so init runs again when any of them changes. No saver is passed, so the
 * library's default saver decides what can be saved. If init returns null, the cast to Any fails.
 */
@Suppress("UNCHECKED_CAST")
fun ComposeKit.rememberSaveable(inputs: Array<Any?>, saver: Any?, init: Function0<*>, composer: Composer, changed: Int, defaults: Int): Any =
    bridge<Any>(composer, 0) { rememberSaveable(*inputs) { init() as Any } }

/** LazyColumn; defaults bit 0 leaves the modifier and bit 2 the content padding at their defaults. */
@Suppress("UNCHECKED_CAST")
fun RuntimeKit.lazyColumn(
    modifier: Modifier?, state: Any?, contentPadding: PaddingValues?, reverseLayout: Any?, verticalArrangement: Any?,
    horizontalAlignment: Any?, userScrollFlag: Boolean, flingBehavior: Any?, content: Function1<*, *>, composer: Composer,
    changed: Int, defaults: Int,
) = bridge(composer, 0) {
    // When bit 0x4 is set or the padding is null, the content gets PaddingValues(0.dp). The
    // content cast is unchecked, so a lambda of another shape fails only when LazyColumn invokes
    // it.
    LazyColumn(
        if (defaults and 0x1 == 0 && modifier != null) modifier else Modifier,
        contentPadding = if (defaults and 0x4 == 0 && contentPadding != null) contentPadding else PaddingValues(0.dp),
        content = content as LazyListScope.() -> Unit,
    )
}


/** The login form's field: label, optional masking, one line. */
object InputFields {
    /**
     * When a label slot is given, it is called with the current composer and 0. The field uses
     * Material3's outlined defaults for the placeholder, icons, shape and colours.
     */
    fun textField(
        value: String, onValueChange: Function1<*, *>, modifier: Modifier, readOnly: Boolean, placeholder: Any?,
        label: Function2<Composer, Number, Unit>?, visualTransformation: VisualTransformation?, leadingIcon: Any?,
        trailingIcon: Any?, singleLine: Boolean, maxLines: Int, minLines: Int, shape: Shape?, colors: Any?,
        composer: Composer, changed: Int, defaults: Int,
    ) = bridge(composer, 0) {
        // A null visualTransformation shows the text as typed. A masking transformation changes
        // only what is drawn, not the value passed to onValueChange.
        @Suppress("UNCHECKED_CAST")
        OutlinedTextField(
            value, onValueChange as (String) -> Unit, modifier, readOnly = readOnly,
            label = label?.let { slot -> { slot(currentComposer, 0) } },
            visualTransformation = visualTransformation ?: VisualTransformation.None,
            singleLine = singleLine,
        )
    }
}


object Requirements {
    /**
     * Never returns. The Nothing type lets callers put it where a value is expected, as in x ?:
     * Requirements.fail(message).
     */
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}

// The search field's colours: TextFieldColors with packed colours, cached per colour scheme.


/** The colour scheme's roles by token number (the Material3 colour token order, counted from 1). */
fun ThemeKit.colorFor(scheme: ColorScheme, token: Int): Long = when (token) {
    // Tokens not listed here map to surfaceContainerHighest, and the chosen Color is packed before
    // it is returned.
    2 -> scheme.error
    18 -> scheme.onSurface
    19 -> scheme.onSurfaceVariant
    26 -> scheme.primary
    else -> scheme.surfaceContainerHighest
}.packed

/**
 * Weak keys let an entry go once its ColorScheme is no longer referenced elsewhere. Lookups use
 * the scheme's equals and hashCode.
 */
private val fieldColorsCache = WeakHashMap<ColorScheme, FieldColors>()

/**
 * get gives null for a scheme with no entry. Setting null stores a null value, which reads the
 * same as having no entry.
 */
var ColorScheme.cachedFieldColors: FieldColors?
    get() = fieldColorsCache[this]
    set(value) {
        fieldColorsCache[this] = value
    }

/**
 * Holds every colour of the field as a packed Long, except selectionColors, which stays a library
 * object.
 */
class FieldColors(
    val focusedTextColor: Long, val unfocusedTextColor: Long, val disabledTextColor: Long, val errorTextColor: Long,
    val focusedContainerColor: Long, val unfocusedContainerColor: Long, val disabledContainerColor: Long,
    val errorContainerColor: Long, val cursorColor: Long, val errorCursorColor: Long, val selectionColors: TextSelectionColors,
    val focusedIndicatorColor: Long, val unfocusedIndicatorColor: Long, val disabledIndicatorColor: Long,
    val errorIndicatorColor: Long, val focusedLeadingIconColor: Long, val unfocusedLeadingIconColor: Long,
    val disabledLeadingIconColor: Long, val errorLeadingIconColor: Long, val focusedTrailingIconColor: Long,
    val unfocusedTrailingIconColor: Long, val disabledTrailingIconColor: Long, val errorTrailingIconColor: Long,
    val focusedLabelColor: Long, val unfocusedLabelColor: Long, val disabledLabelColor: Long, val errorLabelColor: Long,
    val focusedPlaceholderColor: Long, val unfocusedPlaceholderColor: Long, val disabledPlaceholderColor: Long,
    val errorPlaceholderColor: Long, val focusedSupportingTextColor: Long, val unfocusedSupportingTextColor: Long,
    val disabledSupportingTextColor: Long, val errorSupportingTextColor: Long, val focusedPrefixColor: Long,
    val unfocusedPrefixColor: Long, val disabledPrefixColor: Long, val errorPrefixColor: Long, val focusedSuffixColor: Long,
    val unfocusedSuffixColor: Long, val disabledSuffixColor: Long, val errorSuffixColor: Long,
) {
    /**
     * Arguments go by position, so the property order here must match the order of
     * TextFieldColors' constructor, or one role is painted with another's colour. Each call builds
     * a new TextFieldColors.
     */
    fun toTextFieldColors() = TextFieldColors(
        UiColor(focusedTextColor), UiColor(unfocusedTextColor), UiColor(disabledTextColor), UiColor(errorTextColor),
        UiColor(focusedContainerColor), UiColor(unfocusedContainerColor), UiColor(disabledContainerColor),
        UiColor(errorContainerColor), UiColor(cursorColor), UiColor(errorCursorColor), selectionColors,
        UiColor(focusedIndicatorColor), UiColor(unfocusedIndicatorColor), UiColor(disabledIndicatorColor),
        UiColor(errorIndicatorColor), UiColor(focusedLeadingIconColor), UiColor(unfocusedLeadingIconColor),
        UiColor(disabledLeadingIconColor), UiColor(errorLeadingIconColor), UiColor(focusedTrailingIconColor),
        UiColor(unfocusedTrailingIconColor), UiColor(disabledTrailingIconColor), UiColor(errorTrailingIconColor),
        UiColor(focusedLabelColor), UiColor(unfocusedLabelColor), UiColor(disabledLabelColor), UiColor(errorLabelColor),
        UiColor(focusedPlaceholderColor), UiColor(unfocusedPlaceholderColor), UiColor(disabledPlaceholderColor),
        UiColor(errorPlaceholderColor), UiColor(focusedSupportingTextColor), UiColor(unfocusedSupportingTextColor),
        UiColor(disabledSupportingTextColor), UiColor(errorSupportingTextColor), UiColor(focusedPrefixColor),
        UiColor(unfocusedPrefixColor), UiColor(disabledPrefixColor), UiColor(errorPrefixColor), UiColor(focusedSuffixColor),
        UiColor(unfocusedSuffixColor), UiColor(disabledSuffixColor), UiColor(errorSuffixColor),
    )
}

/** The search field: one line with a placeholder, in the given shape and colours. */
object TextFields {
    /**
     * colors is converted to TextFieldColors on every call, and the placeholder slot is called
     * with the current composer and 0.
     */
    fun outlinedField(
        value: String, onValueChange: Function1<*, *>, modifier: Modifier, readOnly: Boolean, label: Any?,
        placeholder: Function2<Composer, Number, Unit>?, leadingIcon: Any?, trailingIcon: Any?, supportingText: Any?,
        singleLine: Boolean, maxLines: Int, minLines: Int, shape: Shape, colors: FieldColors, composer: Composer, changed: Int,
    ) = bridge(composer, 0) {
        @Suppress("UNCHECKED_CAST")
        OutlinedTextField(
            value, onValueChange as (String) -> Unit, modifier, readOnly = readOnly,
            placeholder = placeholder?.let { slot -> { slot(currentComposer, 0) } },
            singleLine = singleLine, shape = shape, colors = colors.toTextFieldColors(),
        )
    }
}

/** A centred empty state: icon, title and body. */
fun UiKit.emptyState(title: String, body: String, icon: ImageVector, composer: Composer, changed: Int) = bridge(composer, 0) {
    // Fills the available space, keeps 32 dp of padding, and centres the icon, title and body both
    // ways.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is 48 dp and tinted in the muted colour. A null description leaves it out of
        // accessibility text, so only the title and body are read.
        Icon(icon, null, Modifier.size(48.dp), tint = UiColor(Palette.textSecondary))
        // Leaves 12 dp under the icon; a 4 dp gap follows between the title and the body.
        Spacer(Modifier.height(12.dp))
        // The title uses the primary text colour, and is centred so that wrapped lines stay
        // centred too.
        Text(title, color = UiColor(Palette.textPrimary), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        Spacer(Modifier.height(4.dp))
        Text(body, color = UiColor(Palette.textSecondary), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    }
}

/** A view count for people: 950, 1.2K, 3.4M. */
fun UiKit.formatCount(count: Long): String = when {
    // Locale.US keeps a dot as the decimal separator on every device. For example, 3_400_000 gives
    // 3.4M.
    count >= 1_000_000 -> String.format(Locale.US, "%.1fM", count / 1_000_000.0)
    // 1_234 gives 1.2K. Counts under 1000, negatives included, take the plain toString branch, so
    // 950 stays 950.
    count >= 1_000 -> String.format(Locale.US, "%.1fK", count / 1_000.0)
    else -> count.toString()
}
