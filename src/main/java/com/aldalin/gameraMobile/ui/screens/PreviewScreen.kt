package com.aldalin.gameraMobile.ui.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import coil.compose.AsyncImage
import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.utils.MediaStoreFile
import kotlinx.coroutines.launch

/**
 * The gallery: a pager over the saved images and videos, newest first, with share and delete for
 * the current page. Tapping toggles the controls.
 */
@Composable
fun PreviewScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val mediaItems = remember { mutableStateOf<List<MediaStoreFile>>(emptyList()) }
    val currentPage = remember { mutableIntStateOf(0) }
    val showControls = remember { mutableStateOf(true) }
    var loaded by remember { mutableStateOf(false) }
    val pagerState = rememberPagerState { mediaItems.value.size }

    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { currentPage.intValue = it }
    }
    // The list is read again each time the screen resumes, and after the user allows a delete.
    LifecycleResumeEffect(Unit) {
        scope.launch {
            refreshMediaList(context, onNavigateBack, mediaItems)
            loaded = true
        }
        onPauseOrDispose { }
    }
    val deletePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scope.launch { refreshMediaList(context, onNavigateBack, mediaItems) }
        }
    }
    val toggleControls = rememberToggleControlsAction(showControls)
    val shareCurrentMedia = rememberShareCurrentMediaAction(mediaItems, currentPage, context)
    val deleteCurrentMedia = rememberDeleteCurrentMediaAction(
        mediaItems, currentPage, scope, context, onNavigateBack, deletePermissionLauncher
    )

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        if (mediaItems.value.isEmpty()) {
            if (loaded) {
                Text(stringResource(R.string.not_media_files_found), Modifier.align(Alignment.Center), Color.White)
            }
        } else {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                val media = mediaItems.value[page]
                Box(modifier = Modifier.fillMaxSize().clickable(onClick = { toggleControls() }), contentAlignment = Alignment.Center) {
                    AsyncImage(model = media.uri, contentDescription = media.name, modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit)
                    if (media.isVideo) {
                        Icon(painterResource(R.drawable.ic_play), "Video", Modifier.size(64.dp), Color.White)
                    }
                }
            }
        }
        if (showControls.value) {
            IconButton(onClick = onNavigateBack, modifier = Modifier.systemBarsPadding().padding(8.dp)) {
                BackIconContent(Color.White)
            }
            if (mediaItems.value.isNotEmpty()) {
                Row(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().systemBarsPadding().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    IconButton(onClick = { shareCurrentMedia() }) {
                        Icon(painterResource(R.drawable.ic_share), stringResource(R.string.share_button_description), tint = Color.White)
                    }
                    IconButton(onClick = { deleteCurrentMedia() }) {
                        Icon(painterResource(R.drawable.ic_delete), stringResource(R.string.delete_button_description), tint = Color.White)
                    }
                }
            }
        }
    }
}
