/*
 * Renders a tabbed settings panel in which tab pills write their index into the caller-owned
 * tabState, and the area below shows either a hint or a scrollable list of option pills. The
 * caller owns the selection and supplies opts; this composable never filters opts by tab. Picking
 * an option is handed to opt.onClick().
 */
package com.syrilio.play.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.syrilio.play.R

/**
 * The content composable of the VOD settings dialog: a row of tab pills and
 * the options of the selected tab.
 */
@Composable
internal fun VodSettingsContent(
    videoCount: Int,
    opts: List<Opt>,
    tabs: List<Int>,
    tabReq: FocusRequester,
    tabState: MutableIntState,
) {
    // Reads and writes go through tabState, so a tab click updates the caller's state and
    // recomposes this panel.
    var selectedTab by tabState

    // animateContentSize smooths the height change when switching between a one-line hint and a
    // longer list.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(28.dp))
            .background(Color.White)
            .padding(20.dp)
            .animateContentSize()
    ) {
        // Tab row; the first tab carries the focus requester.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The list index, not the string resource, becomes the tab id. With three tabs,
            // clicking the third sets selectedTab to 2.
            tabs.forEachIndexed { i, res ->
                Box(modifier = if (i == 0) Modifier.focusRequester(tabReq) else Modifier) {
                    Pill(
                        text = stringResource(res),
                        selected = selectedTab == i,
                        onClick = { selectedTab = i },
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        // The first tab has nothing to pick when there is at most one video track.
        if (selectedTab == 0 && videoCount <= 1) {
            // This check runs first, so tab 0 with a videoCount of 0 or 1 shows this hint even
            // when opts is non-empty.
            Text(
                stringResource(R.string.quality_single),
                color = Ink.copy(alpha = 0.7f),
                modifier = Modifier.padding(8.dp),
            )
        } else if (opts.isEmpty()) {
            // This branch is reached on any other tab, or on tab 0 with two or more videos, when
            // opts is empty.
            Text(
                stringResource(R.string.no_tracks),
                color = Ink.copy(alpha = 0.7f),
                modifier = Modifier.padding(8.dp),
            )
        } else {
            // The 280dp cap makes long track lists scroll inside the dialog instead of stretching
            // it.
            LazyColumn(
                modifier = Modifier.heightIn(max = 280.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(6.dp),
            ) {
                // The highlight comes from opt.selected, and a click only calls opt.onClick().
                items(opts) { opt ->
                    Pill(
                        text = opt.label,
                        selected = opt.selected,
                        onClick = { opt.onClick() },
                    )
                }
            }
        }
    }
}
