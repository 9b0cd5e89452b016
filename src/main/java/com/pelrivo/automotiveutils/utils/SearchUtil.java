/*
 * Helpers for voice or text search over channels: one drops browsable folders, the other scores
 * every channel's name and description against a query and returns the best match.
 */
package com.pelrivo.automotiveutils.utils;

import com.pelrivo.automotiveutils.models.ChannelModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchUtil {

    /**
     * Returns a new list, never null, holding the non-browsable channels in their input order.
     */
    public static List<ChannelModel> extractPlayableChannels(List<ChannelModel> channelModels) {
        if (channelModels == null || channelModels.isEmpty()) {
            return new ArrayList<>();
        }
        List<ChannelModel> streamChannels = new ArrayList<>();

        for (ChannelModel channelModel : channelModels) {
            if (!channelModel.isBrowsable) {
                streamChannels.add(channelModel);
            }
        }

        return streamChannels;
    }


    /**
     * Returns null for no channels or when no score is above 0, and returns the first channel for
     * an empty query. On a tie the earliest channel wins, because indexOf finds the first
     * occurrence.
     */
    public static ChannelModel getChannelFromQuery(List<ChannelModel> channelModels, String query) {
        if (channelModels == null || channelModels.isEmpty()) {
            return null;
        }
        if (StringUtils.isEmpty(query)) {
            return channelModels.get(0);
        }

        query = query.trim().toLowerCase();

        List<Integer> adjustedSearchScorePerChannel = new ArrayList<>();

        for (ChannelModel channel : channelModels) {
            // Every name must be non-null, while a null description is treated as "".
            String channelName = channel.name.trim().toLowerCase();
            String channelDescription = channel.shortDesc != null ? channel.shortDesc.trim().toLowerCase() : "";
            String[] queryWords = query.split("\\s+");
            boolean nameStarts = !channelModels.isEmpty() && StringUtils.startsWithAny(channelName, queryWords);
            boolean nameEnds = !channelModels.isEmpty() && StringUtils.endsWithAny(channelName, queryWords);
            boolean descriptionStarts = !channelModels.isEmpty() && StringUtils.startsWithAny(channelDescription, queryWords);
            boolean descriptionEnds = !channelModels.isEmpty() && StringUtils.endsWithAny(channelDescription, queryWords);
            // Boundary score: 1 point for each of name-starts, name-ends, description-starts and
            // description-ends that matches any query word.
            int yes = (nameStarts ? 1 : 0) + (nameEnds ? 1 : 0) + (descriptionStarts ? 1 : 0) + (descriptionEnds ? 1 : 0);

            // score each query word against the name: matches of the shorter string in the longer one plus similarity
            int no = 0;
            // The similarity term is never negative, because the Levenshtein distance is at most
            // the longer string's length. For example, name "rock fm" with query "rock" gives 1*4
            // + (7-3) = 8, plus 1 for name-starts, so 9.
            for (String queryWord : queryWords) {
                String left = channelName.length() < queryWord.length() ? channelName : queryWord;
                String right = channelName.length() < queryWord.length() ? queryWord : channelName;
                no += 1 * StringUtils.countMatches(right, left) * left.length() + (right.length() - StringUtils.getLevenshteinDistance(right, left));
            }
            adjustedSearchScorePerChannel.add(yes + no);
        }

        int maxIndex = 0;
        // Safe to take the max here because the list holds one score per channel and channelModels
        // is non-empty.
        Integer maxScore = Collections.max(adjustedSearchScorePerChannel);
        if (maxScore > 0) {
            maxIndex = adjustedSearchScorePerChannel.indexOf(maxScore);
        } else {
            return null;
        }

        if (maxIndex < 0) {
            return null;
        }
        return channelModels.get(maxIndex);
    }
}
