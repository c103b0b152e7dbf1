/*
 * Gives every view model a context read from ContextProvider on each access.
 */
package com.example.flashboy.ui.base

import android.content.Context
import androidx.lifecycle.ViewModel
import com.example.flashboy.provider.ContextProvider

open class BaseViewModel : ViewModel() {
    val context: Context
        get() = ContextProvider.context
}
