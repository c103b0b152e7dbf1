package androidx.compose.ui.modifier

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier

/**
 * A [Modifier.Element] that is able to read the [ModifierLocal] values provided by [Modifier]
 * ancestors.
 */
@Stable
interface ModifierLocalConsumer : Modifier.Element {
    /**
     * Called by the modifier system when the value of any [ModifierLocal] that is read within
     * [onModifierLocalsUpdated] is changed, that is when members of the [ModifierLocalReadScope]
     * object passed as a parameter to [onModifierLocalsUpdated] are read.
     */
    fun onModifierLocalsUpdated(scope: ModifierLocalReadScope)
}
