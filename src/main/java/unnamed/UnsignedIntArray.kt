/*
 * Presents an IntArray as a read-only Collection of UnsignedInt, converting each element through
 * its data field. Indexed get and set go straight to the backing array, and the nested iterator
 * walks it in order.
 */
package unnamed

@JvmInline
public value class UnsignedIntArray(public val storage: IntArray) : Collection<UnsignedInt> {

    public constructor(size: Int) : this(IntArray(size))

    public operator fun get(index: Int): UnsignedInt {
        return UnsignedInt(storage[index])
    }

    public operator fun set(index: Int, value: UnsignedInt) {
        storage[index] = value.data
    }

    override val size: Int
        get() = storage.size

    override fun contains(element: UnsignedInt): Boolean {
        return storage.contains(element.data)
    }

    override fun containsAll(elements: Collection<UnsignedInt>): Boolean {
        // The cast lets elements that are not UnsignedInt be rejected instead of assumed. An empty
        // collection returns true.
        return (elements as Collection<*>).all { it is UnsignedInt && storage.contains(it.data) }
    }

    override fun isEmpty(): Boolean {
        return storage.isEmpty()
    }

    override fun iterator(): Iterator<UnsignedInt> {
        return UnsignedIntArrayIterator(storage)
    }

    override fun toString(): String {
        return "UIntArray(storage=" + storage.contentToString() + ")"
    }

    public class UnsignedIntArrayIterator(@JvmField val array: IntArray) : Iterator<UnsignedInt> {
        @JvmField
        var index: Int = 0

        override fun hasNext(): Boolean {
            return index < array.size
        }

        override fun next(): UnsignedInt {
            // Reading past the end throws with the failing index. The index advances only after a
            // successful read.
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return UnsignedInt(array[index++])
        }
    }
}
