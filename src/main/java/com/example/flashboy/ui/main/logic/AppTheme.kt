/*
 * Lists three theme choices: Light, Dark and Gray.
 */
package com.example.flashboy.ui.main.logic

enum class AppTheme {
    Light,
    Dark,
    Gray
}
