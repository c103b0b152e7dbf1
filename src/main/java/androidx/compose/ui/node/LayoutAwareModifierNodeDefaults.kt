package androidx.compose.ui.node

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize

/**
 * No-op default for when the node is remeasured.
 */
fun LayoutAwareModifierNode.onRemeasured(size: IntSize) { }

/**
 * No-op default for when the node is placed.
 */
fun LayoutAwareModifierNode.onPlaced(coordinates: LayoutCoordinates) { }
