/*
 * Lays out a Material 3 screen with a top bar holding a fixed title and one action button, above a
 * content slot.
 */
package com.aldalin.gameraMobile.ui.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/**
 * TopAppBar is experimental in Material 3, so this opt-in is needed for it to compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppListScreen() {
    // Scaffold places the top bar above the content slot.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("游戏选择器") },
                actions = {
                    IconButton(onClick = { }) {
                        // TODO: 添加刷新图标
                    }
                }
            )
        },
        content = {
            // TODO: 添加应用列表内容
        }
    )
}
