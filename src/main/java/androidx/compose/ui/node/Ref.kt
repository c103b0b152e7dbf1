/*
 * Mutable holder for one nullable value, null until it is assigned.
 */
package androidx.compose.ui.node

class Ref<T> {
    var value: T? = null
}
