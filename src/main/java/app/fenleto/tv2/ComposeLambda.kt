/*
 * One two-argument function class carries many small composable and callback bodies. The kind
 * chosen at construction picks which body invoke runs, and first and second hold that body's
 * captured values. Most kinds read the arguments as a Composer and its changed flags, then either
 * skip their group or emit content. Others take a list index and entry, a pointer change and
 * offset, a subcompose scope and constraints, or a canvas and graphics layer. Several kinds emit a
 * layout node through the same fixed sequence: start, create or reuse, property updates, children,
 * end. Every branch casts its arguments and captures to the types its kind expects, so a mismatch
 * throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.fenleto.tv2

import androidx.compose.material3.ButtonDefaults
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ProvideAndroidCompositionLocals
import androidx.compose.ui.unit.IntSize
import kotlin.Unit
import kotlin.jvm.internal.Lambda
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.unit.Constraints
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.node.ComposeUiNode

/**
 * Extends Lambda with arity 2 and implements Function2, so it can be passed wherever a
 * two-parameter function is expected. invoke returns Unit for every kind except 11, which returns
 * a MeasureResult.
 */
@Suppress("UNCHECKED_CAST")
class ComposeLambda : Lambda<Any?>, Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch of invoke; any value outside 0 to 16, negatives included, falls through
     * to the final layoutWithContent branch.
     */
    val kind: Int
    /**
     * The types of first and second depend on kind. For example, kind 1 expects an EntryFilter and
     * a ListUpdater, and kind 8 expects a VelocityTracker and a ChangeSource.
     */
    val first: Any?
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) : super(2) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * The leading Int is ignored, so this builds exactly what the three-argument constructor
     * builds.
     */
    constructor(unused: Int, kind: Int, first: Any?, second: Any?) : super(2) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Fixes kind to 7, the branch that lays out a ContentItem with a remembered content lambda
     * built from the ItemActions.
     */
    constructor(first: ContentItem, second: ItemActions) : super(2) {
        this.kind = 7
        this.first = first
        this.second = second
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val rowScope = RowScopeInstance
        when (kind) {
            0 -> {
                // The incoming changed flags are read but not passed on. The callee always
                // receives updateChangedFlags(1), a value with only the lowest bit set before
                // conversion.
                val composer = p1 as Composer
                (p2 as Number).toInt()
                bridge(composer, updateChangedFlags(1)) { ProvideAndroidCompositionLocals(first as AndroidComposeView, second as ComposableBody) }
                return Unit
            }
            1 -> {
                // An entry is inserted only when its key is not in the filter's knownKeys, and
                // only then is a change signalled. An entry with a known key is dropped silently.
                // trySend does not suspend.
                val index = (p1 as Number).toInt()
                val entry = p2 as ListEntry
                val updater = second as ListUpdater
                if (!(first as EntryFilter).knownKeys.contains(entry.key)) {
                    updater.insert(index, entry)
                    updater.changes.trySend(Unit)
                }
                return Unit
            }
            2 -> {
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                val pageInfo = first as PlacementState
                // The low two bits equal to 2 mean the caller reports nothing changed, and bit 0
                // is the force bit. Flags 2 give parametersChanged false and force 0, so the
                // composer may skip. Flags 3 give parametersChanged true and force 1, so the body
                // runs.
                if (composer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    var contentModifier = SemanticsModifiers.semantics(Modifier, false, SemanticsBlocks.contentBlock)
                    val pageInfoChanged = composer.changed(pageInfo)
                    var rememberedValue = composer.rememberedValue()
                    // The size callback is rebuilt only when pageInfo is unequal to the stored
                    // value or nothing is stored yet. Otherwise the same instance is reused across
                    // recompositions.
                    if (pageInfoChanged || rememberedValue === Composer.Empty) {
                        rememberedValue = PlacementLayoutLambda(pageInfo, 1)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    contentModifier = contentModifier.onSizeChanged(rememberedValue as (IntSize) -> Unit)
                    // While the position cannot be calculated, the content is still composed and
                    // measured but drawn with alpha 0. At alpha 1 no graphics layer is added at
                    // all.
                    val alpha = (if (pageInfo.canCalculatePosition) 1.0f else 0.0f)
                    contentModifier = if ((1.0f != alpha)) contentModifier.graphicsLayer(alpha = alpha, clip = true) else contentModifier
                    // The content is read from the State on each execution, so a new value placed
                    // in that State is used the next time this branch runs.
                    val content = (second as State<*>).value as Function2<Composer, Int, Unit>
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val modifier = UiHelpers.materializeModifier(composer, contentModifier)
                    val factory = ComposeUiNode.Constructor
                    // From here to endNode the order matters. The node must exist, created while
                    // inserting and reused otherwise, before its measure policy, locals, key hash
                    // and modifier are set. Content must run before endNode so the nodes it emits
                    // become children of this one.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(SingleChildMeasurePolicy, ComposeUiNode.SetMeasurePolicy, composer)
                    ComposeKit.updateNode(locals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // a new node or a changed key hash gets the hash applied again
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(modifier, ComposeUiNode.SetModifier, composer)
                    content.invoke(composer, 0)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                // Kinds 3, 13 and 14 test the flags inline: they skip only when the low two bits
                // are 2 and composer.skipping is true.
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The minimum size comes before the caller's padding in the chain, so the
                    // ButtonDefaults minimum applies to the outer box that includes the padding.
                    val padded = Modifier.defaultMinSize(ButtonDefaults.MinWidth, ButtonDefaults.MinHeight).padding(
                        first as PaddingValues
                    )
                    val arrangement = Arrangements.rowArrangement
                    val alignment = Alignment.CenterVertically
                    val content = second as ComposableBlock
                    val measurePolicy = Rows.rowMeasurePolicy(arrangement, alignment, composer, 54)
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val modifier = UiHelpers.materializeModifier(composer, padded)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(measurePolicy, ComposeUiNode.SetMeasurePolicy, composer)
                    ComposeKit.updateNode(locals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(modifier, ComposeUiNode.SetModifier, composer)
                    // Content runs with RowScopeInstance as its receiver, so it can use row-only
                    // modifiers; the node emission around it follows the sequence of kind 2.
                    content.invoke(rowScope, composer, 6)
                    composer.endNode()
                }
                return Unit
            }
            // Kinds 4, 5 and 6 and the final branch follow kind 0: they ignore the incoming flags
            // and forward the captures to a single call with fixed flags.
            4 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                BasicLayouts.boxWithContent(first as Modifier, second as Function1<Any?, Any?>, composer, updateChangedFlags(1))
                return Unit
            }
            5 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                (first as ItemRenderer).render(second as ContentItem, composer, updateChangedFlags(1))
                return Unit
            }
            6 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                ItemLayouts.itemLayout(first as ContentItem, second as ComposableBlock, composer, updateChangedFlags(385))
                return Unit
            }
            7 -> {
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                if (composer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    val item = first as ContentItem
                    // The item's content lambda is obtained through ComposableLambdas.remember
                    // under a fixed key and handed to itemLayout together with the item.
                    ItemLayouts.itemLayout(item, ComposableLambdas.remember(1156688164, ItemContentLambda(1, second as ItemActions, item), composer), composer, 384)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val change = p1 as PointerInputChange
                // packed is the Offset's raw Long. Each change is fed to the velocity tracker
                // before an event is offered, and no event is sent while events is null.
                val offset = (p2 as Offset).packed
                val velocityTracker = first as VelocityTracker
                ChangeTracking.track(velocityTracker, change)
                val source = second as ChangeSource
                val channel = source.events
                if (channel != null) {
                    channel.trySend(OffsetEvent(offset))
                }
                return Unit
            }
            9 -> {
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                if (composer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // show is read from the State each time, so this branch follows the current
                    // visibility. The group is closed with endReusableGroup in both cases.
                    val show = (first as VisibilityToggle).visible.value as Boolean
                    val content = second as Function2<Composer, Int, Unit>
                    composer.startKeyGroup(show)
                    val showChanged = composer.changed(show)
                    if (show) {
                        content.invoke(composer, 0)
                    } else {
                        // The hidden content is deactivated rather than removed, so its nodes can be
                        // reused; if show did not change, the hidden group is skipped as it stands.
                        composer.deactivateToEndGroup(showChanged)
                    }
                    composer.endReusableGroup()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            10 -> {
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                val itemProvider = first as ItemProvider
                val state = second as ItemSlot
                if (composer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    // The item list is produced again by itemsFactory on every execution rather
                    // than kept between runs.
                    val pagerItems = itemProvider.itemsFactory.invoke() as LazyLayoutItemProvider
                    // Example: a cached index of 5 with only 4 items, or a different key at 5,
                    // triggers indexOf. A result of 2 is written back into state.index. A result
                    // of -1 leaves the stale index stored and renders nothing.
                    var index = state.index
                    val key = state.key
                    // the cached index is looked up again when it no longer holds the key
                    if (index >= pagerItems.count() || pagerItems.keyAt(index) != key) {
                        index = pagerItems.indexOf(key)
                        if (index != -1) {
                            state.index = index
                        }
                    }
                    if (index != -1) {
                        // The two branches use distinct replace-group keys, so the composer keeps
                        // the rendered item's slots apart from the empty branch.
                        composer.startReplaceGroup(-660404355)
                        ComposeSupport.renderItem(pagerItems, itemProvider.itemScope, index, state.key, composer, 0)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-660169871)
                        composer.endReplaceGroup()
                    }
                    val stateChanged = composer.changed(state)
                    var rememberedValue = composer.rememberedValue()
                    // The handler given to disposableEffect is rebuilt only when state compares
                    // unequal or nothing is remembered. The item key is passed alongside it.
                    if (stateChanged || rememberedValue === Composer.Empty) {
                        rememberedValue = SlotLambda(19, state)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    Effects.disposableEffect(key, rememberedValue as Function1<Any?, Any?>, composer)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            11 -> {
                val scope = p1 as SubcomposeMeasureScope
                val packedConstraints = (p2 as Constraints).value
                val itemProvider = first as ItemProvider
                // The measure function receives an ItemMeasureScope built from the provider and
                // the subcompose scope, not the raw scope.
                val measureScope = ItemMeasureScope(itemProvider, scope)
                val measure = second as Function2<ItemMeasureScope, Constraints, Any?>
                // The constraints are rewrapped from the packed value, and the result must be a
                // MeasureResult.
                return measure.invoke(measureScope, Constraints(packedConstraints)) as MeasureResult
            }
            12 -> {
                // Calls the captured block with second as its first argument and flags 0, under
                // the same shouldExecute test as kind 2.
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                if (composer.shouldExecute((changedFlags and 3) != 2, changedFlags and 1)) {
                    (first as ComposableBlock).invoke(second as Any, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            13 -> {
                val composer = p1 as Composer
                if ((p2 as Number).toInt() and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The values held in LocalValues are provided to the content block for the
                    // duration of its composition.
                    ProvidedValues.provide((first as LocalValues).values, second as ComposableBlock, composer, 0)
                }
                return Unit
            }
            14 -> {
                val composer = p1 as Composer
                if ((p2 as Number).toInt() and 3 == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The row fills the width and handles EventKeys.primary through a key handler
                    // built from the captured insets. It gets a minimum height before its
                    // semantics are attached.
                    val fullWidth = Modifier.fillMaxWidth(1.0f)
                    val title = first as WindowInsets
                    val style = TitleDefaults.defaults
                    var modifier = ModifierUtils.withKeyHandler(fullWidth, EventKeys.primary, TitleKeyLambda(6, title))
                    modifier = SemanticsModifiers.semantics(modifier.defaultMinSize(minHeight = TitleBarDefaults.minHeight), false, TitleSemanticsBlocks.titleBlock)
                    val c = Arrangements.baseArrangement
                    // Children are spaced by TitleBarDefaults.spacing and centred vertically. The
                    // node emission below follows the sequence of kind 2.
                    val arrangement = Arrangements.spacedBy(TitleBarDefaults.spacing)
                    val alignment = Alignment.CenterVertically
                    val content = second as ComposableBlock
                    val measurePolicy = Rows.rowMeasurePolicy(arrangement, alignment, composer, 54)
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = UiHelpers.materializeModifier(composer, modifier)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeKit.updateNode(measurePolicy, ComposeUiNode.SetMeasurePolicy, composer)
                    ComposeKit.updateNode(locals, ComposeUiNode.SetResolvedCompositionLocals, composer)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        ComposeSupport.applyCompositeKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    ComposeKit.updateNode(materialized, ComposeUiNode.SetModifier, composer)
                    content.invoke(rowScope, composer, 6)
                    composer.endNode()
                }
                return Unit
            }
            15 -> {
                val composer = p1 as Composer
                val changedFlags = (p2 as Number).toInt()
                val pagerIndicator = first as State<Float>
                if ((changedFlags and 3) != 2 || !composer.skipping) {
                    // The layout id lets the parent's measure code pick out this child by the
                    // string "indicator".
                    var modifier = Modifier.layoutId("indicator")
                    // changedInstance compares by identity, so a new but equal State<Float>
                    // still rebuilds the layer lambda.
                    val indicatorChanged = composer.changedInstance(pagerIndicator)
                    var rememberedValue = composer.rememberedValue()
                    if (indicatorChanged || rememberedValue === Composer.Empty) {
                        // The State itself goes into the layer lambda and is not read here. Its
                        // float is read when the layer block runs, so changes can update the layer
                        // without recomposing this branch.
                        rememberedValue = IndicatorLayerLambda(pagerIndicator, 0)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    modifier = modifier.graphicsLayer(rememberedValue as GraphicsLayerScope.() -> Unit)
                    val color = (second as IndicatorColors).color
                    val size = IndicatorDefaults.size
                    // An empty box with no content is drawn with IndicatorColors.color as
                    // background, clipped to a theme shape.
                    Boxes.emptyBox(modifier.background(color, Shapes.themeShape(5, composer)), composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            16 -> {
                val canvas = p1 as Canvas
                val layer = p2 as GraphicsLayer
                val layoutNodeWrapper = first as NodeWrapper
                val layoutNode = layoutNodeWrapper.layoutNode
                // Drawing happens only for an attached node. Canvas and layer are stored on the
                // wrapper, and the draw block runs under the owner's snapshot observer. State it
                // reads is therefore tracked against the wrapper, with drawObserverBlock as the
                // change callback.
                if (layoutNode.isAttached()) {
                    layoutNodeWrapper.canvas = canvas
                    layoutNodeWrapper.layer = layer
                    (NodeOwners.requireOwner(layoutNode) as AndroidComposeView).snapshotObserver.observeReads(layoutNodeWrapper, NodeWrapper.drawObserverBlock, second as DrawBlock)
                    layoutNodeWrapper.drawPending = false
                } else {
                    // A detached node only records drawPending; the canvas and layer from this
                    // call are not stored.
                    layoutNodeWrapper.drawPending = true
                }
                return Unit
            }
            else -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                // Every kind not matched above lands here, including negative values.
                BasicLayouts.layoutWithContent(first as Modifier, second as Function2<Composer, Int, Unit>, composer, updateChangedFlags(1))
                return Unit
            }
        }
    }
}
