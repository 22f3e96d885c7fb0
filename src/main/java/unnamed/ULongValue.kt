/*
 * Represents an unsigned long constant holding its raw Long; its type is looked up in the module,
 * with an error type for ULong when that lookup yields nothing.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.d
import kotlin.reflect.jvm.internal.impl.descriptors.a
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind

class ULongValue(value: Long) : ConstantValue<Long>(value) {
    override fun getType(module: ModuleDescriptor): KotlinType {
        val descriptor = a(module, d.a.C0)
        return descriptor?.defaultType
            ?: ErrorUtils.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "ULong")
    }

    override fun toString(): String {
        // The raw signed value is printed, so -1 prints as "-1.toULong()".
        return "$value.toULong()"
    }
}
