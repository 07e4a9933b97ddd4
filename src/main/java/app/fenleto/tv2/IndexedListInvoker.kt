/*
 * Reads items at the given index and returns transform applied to that item; every mode does the
 * same. toInt truncates the index, so 2.7 reads item 2, and an out-of-range index throws.
 */
package app.fenleto.tv2

import kotlin.jvm.internal.Lambda

class IndexedListInvoker(val items: List<Any?>, val mode: Int, val transform: Function1<Any?, Any?>) : Lambda<Any?>(1),
    Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        return when (mode) {
            0 -> transform(items[((index as Number).toInt())])
            1 -> transform(items[((index as Number).toInt())])
            2 -> transform(items[((index as Number).toInt())])
            3 -> transform(items[((index as Number).toInt())])
            4 -> transform(items[((index as Number).toInt())])
            else -> transform(items[((index as Number).toInt())])
        }
    }
}
