/*
 * Appends longs to a primitive array kept in LongListBase, starting from a shared empty array when
 * the capacity is 0.
 */
package app.fenleto.tv2

import kotlin.math.max

class LongArrayList(initialCapacity: Int) : LongListBase() {
    init {
        this.content = if (initialCapacity == 0) LongArrays.empty else LongArray(initialCapacity)
    }

    fun add(element: Long) {
        var newSize: Int = this.count + 1
        val current = this.content
        // Grow by half when the backing array is full.
        if (current.size < newSize) {
            // A full array of 4 grows to max(5, 6) = 6, and an empty one grows to max(1, 0) = 1,
            // so a capacity of 0 still works.
            this.content = current.copyOf(max(newSize, (current.size * 3) / 2))
        }

        val array = this.content
        val count = this.count
        array[count] = element
        this.count = count + 1
    }
}
