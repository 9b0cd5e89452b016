/*
 * Renders an optional title and subtitle as stacked text blocks, each on its own background color.
 * Color strings are parsed into Compose colors before layout, and theme colors are used when they
 * are absent. An outer box sizes and places the block, an inner box adds vertical space, and a
 * column stacks the title above the subtitle.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@Composable
fun StyledText(
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: String? = null,
    titleBackgroundColor: String? = null,
    subtitle: String? = null,
    subtitleColor: String? = null,
    subtitleBackgroundColor: String? = null,
    alignment: Alignment? = null
) {
    // Each color string goes through Android's parseColor, which throws IllegalArgumentException
    // on text it cannot read; null selects the matching theme color instead.
    val mTitleBackgroundColor = when {
        titleBackgroundColor != null -> Color(AndroidColor.parseColor(titleBackgroundColor))
        else -> StoryTheme.colors.primary
    }
    val mTileColor = when {
        titleColor != null -> Color(AndroidColor.parseColor(titleColor))
        else -> StoryTheme.colors.onPrimary
    }

    val mSubtitleBackgroundColor = when {
        subtitleBackgroundColor != null -> Color(AndroidColor.parseColor(subtitleBackgroundColor))
        else -> StoryTheme.colors.secondary
    }
    val mSubtileColor = when {
        subtitleColor != null -> Color(AndroidColor.parseColor(subtitleColor))
        else -> StoryTheme.colors.onSecondary
    }

    // Uses 75% of the width and height offered, so a 400dp-wide space leaves up to 300dp; a null
    // alignment puts the content at the top center.
    Box(
        modifier = modifier
            .fillMaxSize(0.75f),
            contentAlignment = alignment ?: Alignment.TopCenter
    ) {
        // Only top and bottom get space1000 padding, so the horizontal inset comes from the
        // column's space400 padding alone.
        Box(
           modifier = Modifier
               .padding(
                   start = 0.dp,
                   end = 0.dp,
                   top = StoryTheme.dimensions.space.space1000,
                   bottom = StoryTheme.dimensions.space.space1000
               ),
            contentAlignment = Alignment.TopStart
       ) {

            Column(
                modifier = Modifier.padding(StoryTheme.dimensions.space.space400),
                verticalArrangement = Arrangement.spacedBy(StoryTheme.dimensions.space.space0),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title box is drawn whenever title is non-null, even for an empty string, and
                // Kotlin's locale-independent uppercase() turns "Ob Live" into "OB LIVE".
                if(title != null) {
                    Box(
                        modifier = Modifier
                            .background(mTitleBackgroundColor),
                        contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = title.uppercase(),
                                modifier = Modifier.padding(StoryTheme.dimensions.space.space200),
                                color = mTileColor,
                                style = StoryTheme.typography.h1,
                            )
                        }
                }
                // Unlike the title, the subtitle also needs non-empty text, so "" draws no
                // background box.
                if(subtitle != null && subtitle.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .background(mSubtitleBackgroundColor),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = subtitle,
                                modifier = Modifier.padding(StoryTheme.dimensions.space.space200),
                                color = mSubtileColor,
                                style = StoryTheme.typography.h2
                            )
                        }
                }
            }
       }
    }
}

@Preview(showBackground = false)
@Composable
fun PreviewStyledTextFields() {
    // No colors are passed, so this preview shows the theme fallbacks, and the "\n" forces a line
    // break inside the heading.
    StyledText(
    title = "Ob Live-Radio, Events oder  Nachrichten aus Deiner Region \n– wir sind immer bei Dir.",
    subtitle = "Hörwelt bringt Dir die Stimmen & Geschichten, die Du liebst.",
    alignment = Alignment.TopCenter
    )
}
