package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Only childSerializers is usable. The descriptor, serialize and deserialize members throw, so
 * the wrapper only feeds primitiveSerializer into the descriptor.
 */
fun <T : Any> createPrimitiveDescriptor(name: String, primitiveSerializer: KSerializer<T>): SerialDescriptor =
    InlineClassDescriptor(name, object : GeneratedSerializer<T> {
        override fun serialize(encoder: Encoder, value: T): Unit = throw IllegalStateException("unsupported")
        override fun deserialize(decoder: Decoder): T = throw IllegalStateException("unsupported")
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(primitiveSerializer)
        override val descriptor: SerialDescriptor get() = throw IllegalStateException("unsupported")
    })
