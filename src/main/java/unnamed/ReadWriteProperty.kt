/*
 * Property-delegate contract that adds setValue to the read-only getValue, so it can back var
 * properties.
 */
package unnamed

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

public interface ReadWriteProperty<in T, V> : ReadOnlyProperty<T, V> {

    public override fun getValue(thisRef: T, property: KProperty<*>): V
    public fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
