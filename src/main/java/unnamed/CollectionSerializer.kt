package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

/**
 * A base class for collection serializers.
 *
 * The underlying mechanism is following:
 * If there is no previous [Collection] or [toBuilder] gives no builder, [Builder] is created from scratch via [makeBuilder],
 * Otherwise, [toBuilder] is called and the resulting builder is used for filling (appending) operation.
 * [Builder] instance is then transformed into [Collection] via [toResult] and returned.
 */
abstract class CollectionSerializer<Element, Collection, Builder> : KSerializer<Collection> {

    /**
     * Allocates new builder.
     */
    abstract fun makeBuilder(): Builder

    /**
     * Converts collection into a builder.
     */
    abstract fun Collection.toBuilder(): Builder

    /**
     * Converts [Builder] to final result [Collection].
     */
    abstract fun Builder.toResult(): Collection

    /**
     * Extracts size from [Builder].
     */
    abstract fun Builder.builderSize(): Int

    /**
     * Ensure that there is enough capacity for [size] without reallocations.
     */
    abstract fun Builder.ensureCapacity(size: Int)

    /**
     * Reads everything from composite Decoder
     */
    abstract fun readAll(decoder: CompositeDecoder, builder: Builder, startIndex: Int, size: Int)

    /**
     * Reads a single element from composite decoder into [builder] at [index].
     */
    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean = true)

    override fun deserialize(decoder: Decoder): Collection {
        return decodeCollection(decoder, null)
    }

    fun decodeCollection(decoder: Decoder, previous: Collection?): Collection {
        // Decoding into a previous collection appends to it instead of replacing it.
        val builder = previous?.toBuilder() ?: makeBuilder()
        // New elements are offset by the existing size. For example, with a previous size of 3,
        // decoded index 0 is stored at 3.
        val initialIndex = builder.builderSize()
        val compositeDecoder = decoder.beginStructure(descriptor)

        // Non-sequential decoders report each element's index and end with -1. Sequential decoders
        // give the size up front, and everything is read in one pass.
        if (!compositeDecoder.decodeSequentially()) {
            while (true) {
                val index = compositeDecoder.decodeElementIndex(descriptor)
                // -1 means there are no more elements
                if (index == -1) break
                readElement(compositeDecoder, initialIndex + index, builder)
            }
        } else {
            readAll(compositeDecoder, builder, initialIndex, readSize(compositeDecoder, builder))
        }
        // Called only after every element has been read, so the decoder closes the structure at
        // its end.
        compositeDecoder.endStructure(descriptor)

        return builder.toResult()
    }

    /**
     * Also reserves capacity so that readAll can fill the builder without reallocating.
     */
    fun readSize(decoder: CompositeDecoder, builder: Builder): Int {
        val size = decoder.decodeCollectionSize(descriptor)
        builder.ensureCapacity(size)
        return size
    }
}
