/*
 * Defines a hook that, given a function's protobuf, its owner descriptor, the type table and a
 * type deserializer, may return one user-data key paired with its value, or null for none; the
 * companion holds an instance that adds nothing.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.TypeDeserializer

interface AnnotationValueProvider {
    fun resolveAnnotationValue(
        proto: ProtoBuf.Function,
        ownerFunction: kotlin.reflect.jvm.internal.impl.descriptors.e,
        typeTable: TypeTable,
        typeDeserializer: TypeDeserializer
    ): Pair<CallableDescriptor.UserDataKey<*>, Any>?

    companion object {
        val noOp: AnnotationValueProvider = object : AnnotationValueProvider {
            override fun resolveAnnotationValue(
                proto: ProtoBuf.Function,
                ownerFunction: kotlin.reflect.jvm.internal.impl.descriptors.e,
                typeTable: TypeTable,
                typeDeserializer: TypeDeserializer
            ): Pair<CallableDescriptor.UserDataKey<*>, Any>? {
                // Null for every input, so callers using noOp never attach a user-data entry.
                return null
            }
        }
    }
}
