/*
 * Supplies an analytics parameter block that leaves the builder unchanged, adding nothing.
 */
package com.example.flashboy.ui.speed

import com.google.firebase.analytics.ParametersBuilder

internal object ResultPageParams : (ParametersBuilder) -> Unit {
    override fun invoke(it: ParametersBuilder) {}
}
