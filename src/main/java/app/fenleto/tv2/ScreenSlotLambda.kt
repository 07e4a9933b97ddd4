/*
 * Supplies fixed pieces of composable content, icons and text labels, as reusable slot functions
 * for screens to pass into composition. Each of the nineteen instances kept in the companion
 * carries an index from 0 to 18, and invoke switches on that index to call either
 * IconComposables.icon or TextComposables.text, looking up any string through the composer it is
 * given. Three branches build a vector icon on first use and keep it in a static field, so later
 * compositions reuse that object instead of repeating the path calls. Apart from those caches,
 * instances hold no state, so one instance can serve any number of screens.
 */
package app.fenleto.tv2

import app.fenleto.tv.R
import androidx.compose.runtime.Composer

/**
 * Composable slot content shared by several screens. Each instance is a
 * `(composer, changed) -> Unit` slot; [index] selects the icon or text it emits.
 */
class ScreenSlotLambda(@JvmField val index: Int) :
    Function2<Composer, Number, Unit> {

    /**
     * Only the low two bits of changed are tested. For changed = 6, 6 and 3 = 2, so the call can
     * skip when composer.skipping is true. For changed = 3 the result is 3, so the branch below
     * always composes.
     */
    override fun invoke(composer: Composer, changed: Number) {
        // Nothing changed and the composer may skip: leave the group as it is.
        if ((changed.toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            // Returning right after skipToGroupEnd keeps the when below from running, so nothing
            // new is emitted for a skipped call.
            return
        }
        // Indices 0 to 17 have their own branches. Every other value, including the 18 used by
        // clearLabelContent and any negative number, falls to else and shows the settings_clear
        // string.
        when (index) {
            // Index 0 passes the shared back arrow, the common_back string and
            // ThemeColors.iconColor. The two integers after composer are handed to
            // IconComposables.icon unchanged, and indices 3 and 13 make exactly the same call.
            0 -> IconComposables.icon(
                BackArrowIcons.backArrow(),
                AppUtils2.stringResource(R.string.common_back, composer),
                null,
                ThemeColors.iconColor,
                composer,
                0,
                4,
            )

            // Index 1 pairs the share vector with the detail_share string and
            // ThemeColors.hintColor. It is the only icon branch that uses that color.
            1 -> {
                // Builds the Rounded.Share icon once and caches it.
                var shareIcon = ShareIcons.cachedShareIcon
                // The field is null only until the first call stores a built vector. After that,
                // every call skips straight to the icon call below.
                if (shareIcon == null) {
                    val builder = ImageVectorBuilder("Rounded.Share")
                    val emptyPath = VectorPaths.emptyPath
                    // The vector's fill is fixed at BaseColors.defaultFill, while a separate color
                    // is passed to IconComposables.icon further down.
                    val fill = SolidFill(BaseColors.defaultFill)
                    val pathBuilder = PathBuilder(1)
                    // The outline starts at the absolute point (18, 16.08). The relative curve
                    // after it ends at (18 - 1.96, 16.08 + 0.77) = (16.04, 16.85). Each later
                    // relative call starts from where the previous one ended, so adding or
                    // removing one call shifts every point after it.
                    pathBuilder.moveTo(18.0f, 16.08f)
                    pathBuilder.curveToRelative(-0.76f, 0.0f, -1.44f, 0.3f, -1.96f, 0.77f)
                    pathBuilder.lineTo(8.91f, 12.7f)
                    pathBuilder.curveToRelative(0.05f, -0.23f, 0.09f, -0.46f, 0.09f, -0.7f)
                    pathBuilder.reflectiveCurveToRelative(-0.04f, -0.47f, -0.09f, -0.7f)
                    pathBuilder.lineToRelative(7.05f, -4.11f)
                    pathBuilder.curveToRelative(0.54f, 0.5f, 1.25f, 0.81f, 2.04f, 0.81f)
                    pathBuilder.curveToRelative(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
                    pathBuilder.reflectiveCurveToRelative(-1.34f, -3.0f, -3.0f, -3.0f)
                    pathBuilder.reflectiveCurveToRelative(-3.0f, 1.34f, -3.0f, 3.0f)
                    pathBuilder.curveToRelative(0.0f, 0.24f, 0.04f, 0.47f, 0.09f, 0.7f)
                    // lineTo and curveTo take absolute coordinates, so (8.04, 9.81) and the curve
                    // after it do not depend on the relative steps before them.
                    pathBuilder.lineTo(8.04f, 9.81f)
                    pathBuilder.curveTo(7.5f, 9.31f, 6.79f, 9.0f, 6.0f, 9.0f)
                    pathBuilder.curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                    pathBuilder.reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
                    pathBuilder.curveToRelative(0.79f, 0.0f, 1.5f, -0.31f, 2.04f, -0.81f)
                    pathBuilder.lineToRelative(7.12f, 4.16f)
                    pathBuilder.curveToRelative(-0.05f, 0.21f, -0.08f, 0.43f, -0.08f, 0.65f)
                    pathBuilder.curveToRelative(0.0f, 1.61f, 1.31f, 2.92f, 2.92f, 2.92f)
                    pathBuilder.reflectiveCurveToRelative(2.92f, -1.31f, 2.92f, -2.92f)
                    pathBuilder.reflectiveCurveToRelative(-1.31f, -2.92f, -2.92f, -2.92f)
                    // close has to come before addPath, since addPath is handed the nodes as they
                    // stand at that point.
                    pathBuilder.close()
                    ImageVectorBuilder.addPath(builder, pathBuilder.nodes, fill)
                    // The vector is finished before it is stored, so the cached field never holds
                    // a partly built icon.
                    shareIcon = builder.build()
                    ShareIcons.cachedShareIcon = shareIcon
                }
                IconComposables.icon(
                    shareIcon,
                    AppUtils2.stringResource(R.string.detail_share, composer),
                    null,
                    ThemeColors.hintColor,
                    composer,
                    0,
                    4,
                )
            }

            // Index 2 uses the same back arrow and tint as index 0. It passes null instead of a
            // string and 48 instead of 0 as the first integer after composer.
            2 -> IconComposables.icon(
                BackArrowIcons.backArrow(),
                null,
                null,
                ThemeColors.iconColor,
                composer,
                48,
                4,
            )

            3 -> IconComposables.icon(
                BackArrowIcons.backArrow(),
                AppUtils2.stringResource(R.string.common_back, composer),
                null,
                ThemeColors.iconColor,
                composer,
                0,
                4,
            )

            // Index 4 shows the home vector with no string, 0L as color, and 48 and 12 as trailing
            // integers. Indices 7, 9 and 11 use the same pattern.
            4 -> {
                // Builds the Rounded.Home icon once and caches it.
                var homeIcon = HomeIcons.cachedHomeIcon
                if (homeIcon == null) {
                    val builder = ImageVectorBuilder("Rounded.Home")
                    val emptyPath = VectorPaths.emptyPath
                    val fill = SolidFill(BaseColors.defaultFill)
                    val pathBuilder = PathBuilder(1)
                    // From (10, 19) the next three relative lines reach (10, 14), (14, 14) and
                    // (14, 19), each measured from the point before.
                    pathBuilder.moveTo(10.0f, 19.0f)
                    pathBuilder.verticalLineToRelative(-5.0f)
                    pathBuilder.horizontalLineToRelative(4.0f)
                    pathBuilder.verticalLineToRelative(5.0f)
                    pathBuilder.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                    pathBuilder.horizontalLineToRelative(3.0f)
                    pathBuilder.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    pathBuilder.verticalLineToRelative(-7.0f)
                    pathBuilder.horizontalLineToRelative(1.7f)
                    pathBuilder.curveToRelative(0.46f, 0.0f, 0.68f, -0.57f, 0.33f, -0.87f)
                    // This absolute lineTo lands on (12.67, 3.6) regardless of the relative steps
                    // before it. Changes above it bend the segment leading here rather than moving
                    // this point.
                    pathBuilder.lineTo(12.67f, 3.6f)
                    pathBuilder.curveToRelative(-0.38f, -0.34f, -0.96f, -0.34f, -1.34f, 0.0f)
                    pathBuilder.lineToRelative(-8.36f, 7.53f)
                    pathBuilder.curveToRelative(-0.34f, 0.3f, -0.13f, 0.87f, 0.33f, 0.87f)
                    // This node is appended between the curve above and verticalLineToRelative(7.0f)
                    // below. The same nodes reference is what addPath receives, so moving this
                    // append changes the outline.
                    val node = SingleValuePathNode(5.0f)
                    val nodes = pathBuilder.nodes
                    // horizontalLineTo is absolute in x, so the line runs from the end of the
                    // curve above to x = node.x at the same height.
                    pathBuilder.horizontalLineTo(node.x)
                    pathBuilder.verticalLineToRelative(7.0f)
                    pathBuilder.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                    pathBuilder.horizontalLineToRelative(3.0f)
                    pathBuilder.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    pathBuilder.close()
                    ImageVectorBuilder.addPath(builder, nodes, fill)
                    homeIcon = builder.build()
                    HomeIcons.cachedHomeIcon = homeIcon
                }
                // Passing 0L as color here differs from indices 0 to 3, which pass a ThemeColors
                // value.
                IconComposables.icon(
                    homeIcon,
                    null,
                    null,
                    0L,
                    composer,
                    48,
                    12,
                )
            }

            // Index 5 is the only text branch with a non-zero color argument,
            // ThemeColors.hintColor. Its last argument is 131066, where every other text branch
            // passes 131070.
            5 -> TextComposables.text(
                AppUtils2.stringResource(R.string.search_hint, composer),
                null,
                ThemeColors.hintColor,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131066,
            )

            // The text branches 6, 8, 10, 12, 14 to 17 and else make identical calls apart from
            // the string resource they look up.
            6 -> TextComposables.text(
                AppUtils2.stringResource(R.string.nav_home, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            // Index 7 takes its vector from SearchIcons.search() rather than building one in this
            // class.
            7 -> IconComposables.icon(
                SearchIcons.search(),
                null,
                null,
                0L,
                composer,
                48,
                12,
            )

            8 -> TextComposables.text(
                AppUtils2.stringResource(R.string.nav_search, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            // Index 9 likewise takes its vector from LibraryIcons.library().
            9 -> IconComposables.icon(
                LibraryIcons.library(),
                null,
                null,
                0L,
                composer,
                48,
                12,
            )

            10 -> TextComposables.text(
                AppUtils2.stringResource(R.string.nav_library, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            11 -> {
                // Builds the Rounded.Person icon once and caches it.
                var personIcon = AppUtils2.cachedIcon
                // This cache lives in AppUtils2.cachedIcon rather than a per-icon holder, so
                // anything else that sets that field changes what index 11 shows.
                if (personIcon == null) {
                    val builder = ImageVectorBuilder("Rounded.Person")
                    val emptyPath = VectorPaths.emptyPath
                    val fill = SolidFill(BaseColors.defaultFill)
                    val pathBuilder = PathBuilder(1)
                    // The person vector has two subpaths. The first closes back at (12, 12), then
                    // moveTo starts the second at (12, 14). Both end up in the single path added
                    // below and share its fill.
                    pathBuilder.moveTo(12.0f, 12.0f)
                    pathBuilder.curveToRelative(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f)
                    pathBuilder.reflectiveCurveToRelative(-1.79f, -4.0f, -4.0f, -4.0f)
                    pathBuilder.reflectiveCurveToRelative(-4.0f, 1.79f, -4.0f, 4.0f)
                    pathBuilder.reflectiveCurveToRelative(1.79f, 4.0f, 4.0f, 4.0f)
                    pathBuilder.close()
                    pathBuilder.moveTo(12.0f, 14.0f)
                    pathBuilder.curveToRelative(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f)
                    pathBuilder.verticalLineToRelative(1.0f)
                    pathBuilder.curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                    pathBuilder.horizontalLineToRelative(14.0f)
                    pathBuilder.curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                    pathBuilder.verticalLineToRelative(-1.0f)
                    pathBuilder.curveToRelative(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f)
                    pathBuilder.close()
                    // Here, as for the share icon, pathBuilder.nodes is read only after both close
                    // calls.
                    ImageVectorBuilder.addPath(builder, pathBuilder.nodes, fill)
                    personIcon = builder.build()
                    AppUtils2.cachedIcon = personIcon
                }
                IconComposables.icon(
                    personIcon,
                    null,
                    null,
                    0L,
                    composer,
                    48,
                    12,
                )
            }

            12 -> TextComposables.text(
                AppUtils2.stringResource(R.string.nav_profile, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            // Index 13 repeats index 0's call and is reached through thirdBackIconContent.
            13 -> IconComposables.icon(
                BackArrowIcons.backArrow(),
                AppUtils2.stringResource(R.string.common_back, composer),
                null,
                ThemeColors.iconColor,
                composer,
                0,
                4,
            )

            // Index 14 shows the library_empty_body string through the same text call as the other
            // labels.
            14 -> TextComposables.text(
                AppUtils2.stringResource(R.string.library_empty_body, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            15 -> TextComposables.text(
                AppUtils2.stringResource(R.string.login_username, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            16 -> TextComposables.text(
                AppUtils2.stringResource(R.string.login_password, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            17 -> TextComposables.text(
                AppUtils2.stringResource(R.string.settings_subtitle_lang, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )

            else -> TextComposables.text(
                AppUtils2.stringResource(R.string.settings_clear, composer),
                null,
                0L,
                0L,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                131070,
            )
        }
    }

    /**
     * The fields are created once when the companion initializes. Every screen therefore passes
     * the same instance, and the index in each one is fixed for its lifetime.
     */
    companion object {
        @JvmField
        val backIconContent = ScreenSlotLambda(0)
        @JvmField
        val shareIconContent = ScreenSlotLambda(1)
        @JvmField
        val unlabeledBackIconContent = ScreenSlotLambda(2)
        @JvmField
        val secondBackIconContent = ScreenSlotLambda(3)
        @JvmField
        val homeIconContent = ScreenSlotLambda(4)
        @JvmField
        val searchHintContent = ScreenSlotLambda(5)
        @JvmField
        val homeLabelContent = ScreenSlotLambda(6)
        @JvmField
        val searchIconContent = ScreenSlotLambda(7)
        @JvmField
        val searchLabelContent = ScreenSlotLambda(8)
        @JvmField
        val libraryIconContent = ScreenSlotLambda(9)
        @JvmField
        val libraryLabelContent = ScreenSlotLambda(10)
        @JvmField
        val profileIconContent = ScreenSlotLambda(11)
        @JvmField
        val profileLabelContent = ScreenSlotLambda(12)
        @JvmField
        val thirdBackIconContent = ScreenSlotLambda(13)
        @JvmField
        val libraryEmptyBodyContent = ScreenSlotLambda(14)
        @JvmField
        val usernameLabelContent = ScreenSlotLambda(15)
        @JvmField
        val passwordLabelContent = ScreenSlotLambda(16)
        @JvmField
        val subtitleLanguageLabelContent = ScreenSlotLambda(17)
        @JvmField
        val clearLabelContent = ScreenSlotLambda(18)
    }
}
