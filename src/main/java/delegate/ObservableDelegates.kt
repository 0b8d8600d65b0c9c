/*
 * A hand-written observable property delegate.
 */
package delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object ObservableDelegates {
    /** A property that calls [onChange] with the new value after each change. */
    fun <T> observable(initial: T, onChange: (T) -> Unit): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
        private var value = initial

        override fun getValue(thisRef: Any?, property: KProperty<*>) = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Equal values (by ==) are ignored, and the initial value never triggers onChange.
            if (this.value == value) return
            this.value = value
            // The value is stored first, so reading the property inside onChange gives the new
            // value.
            onChange(value)
        }
    }
}
