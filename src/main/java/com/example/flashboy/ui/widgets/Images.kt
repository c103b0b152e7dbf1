/*
 * Compose image helpers built on Coil's AsyncImage. CoilImage loads any model Coil accepts, with
 * no content description. CircleBorderImage passes it a circular clip and border.
 */
package com.example.flashboy.ui.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun CoilImage(
    modifier: Modifier,
    drawableId: Any,
    contentScale: ContentScale = ContentScale.FillBounds,
    filterQuality: FilterQuality = FilterQuality.High,
    backgroundColor: Color = Color.Gray.copy(alpha = 0f)
) = AsyncImage(
    model = drawableId,
    contentDescription = null,
    contentScale = contentScale,
    filterQuality = filterQuality,
    modifier = modifier.background(backgroundColor)
)

@Composable
fun CircleBorderImage(
    modifier: Modifier,
    drawableId: Any,
    borderWidth: Dp = 1.dp,
    borderColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0f)
) = CoilImage(
    modifier = modifier
        .clip(CircleShape)
        .border(width = borderWidth, color = borderColor, shape = CircleShape),
    drawableId = drawableId
)
