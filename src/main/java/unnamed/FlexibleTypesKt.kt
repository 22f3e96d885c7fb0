/*
 * Extension helpers that unwrap a KotlinType and, for a flexible type, pick its lower or upper
 * bound; a simple type comes back unchanged.
 */
package unnamed

/**
 * The cast throws when the unwrapped type is not flexible, so call isFlexible first.
 */
fun KotlinType.asFlexibleType(): FlexibleType = this.unwrap() as FlexibleType

fun KotlinType.isFlexible(): Boolean = this.unwrap() is FlexibleType

fun KotlinType.lowerIfFlexible(): SimpleType {
    val type = this.unwrap()
    return when (type) {
        is SimpleType -> type
        is FlexibleType -> type.lowerBound
    }
}

fun KotlinType.upperIfFlexible(): SimpleType {
    val type = this.unwrap()
    return when (type) {
        is SimpleType -> type
        is FlexibleType -> type.upperBound
    }
}
