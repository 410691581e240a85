/*
 * Shows a full-screen splash image with a "LOADING..." label and a gold progress bar near the
 * bottom, then calls onFinished. One remembered Animatable drives the bar's fill fraction from 0
 * to 1 over 2400 ms at a constant rate. When the animation completes, the effect sets a flag,
 * waits 180 ms and invokes the callback.
 */
package com.brivinex.variants.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brivinex.variants.R
import kotlinx.coroutines.delay

@Composable
fun LoadingScreen(onFinished: () -> Unit) {
    // Remembered so recomposition keeps the running animation. Reading progress.value below makes
    // the bar recompose on every animation frame.
    val progress = remember { Animatable(0f) }
    // Guards the callback so this effect invokes onFinished at most once.
    val finished = remember { mutableStateOf(false) }

    // Keyed on Unit, so the effect starts once on entering composition and is not restarted by
    // recompositions. If the screen leaves composition first, the coroutine is cancelled and
    // onFinished never runs.
    LaunchedEffect(Unit) {
        // Suspends until the value reaches 1f. With linear easing, the value is 0.5 at 1200 ms.
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 2400, easing = LinearEasing),
        )
        if (!finished.value) {
            finished.value = true
            // Keeps the full bar on screen for 180 ms before the callback.
            delay(180)
            onFinished()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the screen while keeping the aspect ratio, cutting off any overflow.
        Image(
            painter = painterResource(R.drawable.loading_screen_master),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // The 38 dp side padding makes the bar's width equal to the screen width minus 76 dp.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 38.dp, top = 0.dp, end = 38.dp, bottom = 54.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "LOADING...",
                color = Color(0xFFFFD978),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The 14 dp track minus 3 dp padding on each side leaves 8 dp, which matches the
            // fill's height. The shadow comes before the clip, so the clip does not cut it off.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(14.dp)
                    .shadow(6.dp, RoundedCornerShape(7.dp))
                    .clip(RoundedCornerShape(7.dp))
                    .background(Color(0xAA160B08))
                    .border(
                        width = 1.dp,
                        brush = Brush.horizontalGradient(
                            listOf(Color(0xFF8A5A12), Color(0xFFFFE49A), Color(0xFFB77A1D))
                        ),
                        shape = RoundedCornerShape(7.dp)
                    )
                    .padding(3.dp),
            ) {
                // Fills a fraction of the track's padded inner width. For example, a progress of
                // 0.25 on a 300 dp inner width gives 75 dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.value)
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            Brush.horizontalGradient(
                                listOf(Color(0xFF9B6415), Color(0xFFFFD86B),
                                    Color(0xFFFFF0B0), Color(0xFFD69A2D))
                            )
                        ),
                )
            }
        }
    }
}
