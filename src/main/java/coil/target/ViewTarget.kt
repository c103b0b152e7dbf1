package coil.target

import android.view.View

/**
 * An [Target] which manages views.
 */
interface ViewTarget<T : View> : Target {

    /** The view of this target. */
    val view: T
}
