package app.fenleto.tv2

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/**
 * While focused, reports the bounding box of the cursor, in root coordinates,
 * to the input session if it is still the active one.
 */
fun updateSelectionDrag(
    value: FieldValue,
    textSetup: TextSetup,
    layoutResult: LayoutResult,
    layoutCoordinates: Coordinates,
    inputSession: InputSession,
    hasFocus: Boolean,
    offsetMapping: OffsetMap,
) {
    // Unfocused fields report nothing here.
    if (hasFocus) {
        // The later end of the selection is mapped into the transformed text, which is what the
        // layout measured.
        val offset = offsetMapping.toTransformed(TextSpan.max(value.selection))
        // At the end of the text the caret uses the box of the preceding character. Offset 0 in
        // empty text falls through to the default line height.
        val box = if (offset < layoutResult.input.text.content.length) {
            layoutResult.boundingBox(offset)
        } else if (offset != 0) {
            layoutResult.boundingBox(offset - 1)
        } else {
            // Empty text: a one pixel wide box as tall as a default line
            val size = DefaultTextSize.compute(textSetup.style, textSetup.density, textSetup.fontResolver)
            Rect(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
        }

        val top = box.top
        val left = box.left
        // Only the top-left corner is moved into root coordinates, with x in the high 32 bits and
        // y in the low 32 bits. Width and height keep their measured values.
        val rootOffset = layoutCoordinates.toRoot(
            (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
        )
        val rootX = Float.fromBits((rootOffset shr 32).toInt())
        val rootY = Float.fromBits((rootOffset and 0xffffffffL).toInt())
        val packedOffset = (rootY.toRawBits().toLong() and 0xffffffffL) or (rootX.toRawBits().toLong() shl 32)
        val width = box.right - left
        val height = box.bottom - top
        val focusedRect = Rect(
            Offset(packedOffset),
            Size((width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL))
        )

        // A session that is no longer current must not move the focused rect.
        if (inputSession.service.currentSession.get() == inputSession) {
            inputSession.platformService.notifyFocusedRect(focusedRect)
        }
    }
}
