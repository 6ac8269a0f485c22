/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. One autocomplete suggestion from the web service:
 * the place id and its main and secondary text. The style given to the text getters is put on
 * the parts that matched the query (the web service's "*_matched_substrings").
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final List<int[]> primaryMatches;
    private final String secondaryText;
    private final List<int[]> secondaryMatches;

    /**
     * Made by PlacesClient. Each match is {offset, length} within its text; null means none.
     */
    public AutocompletePrediction(String placeId, String primaryText, List<int[]> primaryMatches,
                                  String secondaryText, List<int[]> secondaryMatches) {
        // Null texts become "" and null match lists become empty. The library's class has no
        // public constructor like this one and is built through AutocompletePrediction.builder
        // instead.
        this.placeId = placeId;
        this.primaryText = primaryText == null ? "" : primaryText;
        this.primaryMatches = primaryMatches == null ? new ArrayList<>() : primaryMatches;
        this.secondaryText = secondaryText == null ? "" : secondaryText;
        this.secondaryMatches = secondaryMatches == null ? new ArrayList<>() : secondaryMatches;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, primaryMatches, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, secondaryMatches, matchStyle);
    }

    private static SpannableString styled(String text, List<int[]> matches, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style == null) {
            return spannable;
        }
        for (int[] match : matches) {
            int start = Math.max(0, match[0]);
            int end = Math.min(text.length(), match[0] + match[1]);
            if (start < end) {
                spannable.setSpan(CharacterStyle.wrap(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
