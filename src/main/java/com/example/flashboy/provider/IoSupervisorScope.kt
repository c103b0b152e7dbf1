/*
 * Shared scope on the IO dispatcher whose supervisor job keeps one failed child from cancelling
 * the others.
 */
package com.example.flashboy.provider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object IoSupervisorScope : CoroutineScope by CoroutineScope(Dispatchers.IO + SupervisorJob())
