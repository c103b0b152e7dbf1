package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * A [ModifierLocal] "key" that, when adopted by a [Modifier.Element], signals to the implementation
 * that this [Modifier.Element] defines a new value for the contained [ModifierLocal] that should
 * propagate to all descendant [Modifier.Element]s.
 */
@Stable
interface ModifierLocalProvider<T> : Modifier.Element {

    /**
     * The [ModifierLocal] key that uniquely identifies the [ModifierLocal] that is being provided.
     */
    val key: ProvidableModifierLocal<T>

    /**
     * The value that is being provided.
     */
    val value: T
}
