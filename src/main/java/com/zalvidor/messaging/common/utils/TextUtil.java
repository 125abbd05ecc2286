package com.zalvidor.messaging.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Static string helpers; the class is not meant to be instantiated.
 */
public class TextUtil {
    private TextUtil() {
		//empty
	}

    /**
     * Counts how often a String occurs in a given String
     * @param subSubstring The substring that is searched
     * @param stringInWhichToSearchForSubstring The string in which the substring is searched
     * @return The number of occurrences of subString in string
     */
    public static int occurrencesOfSubstringInAString(String subSubstring, String stringInWhichToSearchForSubstring) {
        // A null or empty argument on either side returns 0.
        if(!TextUtils.isEmpty(subSubstring) && !TextUtils.isEmpty(stringInWhichToSearchForSubstring)) {
            int counter = 0;
            int lastIndex = 0;
            while (lastIndex != -1) {
                lastIndex = stringInWhichToSearchForSubstring.indexOf(subSubstring, lastIndex);
                if (lastIndex != -1) {
                    counter++;
                    // The search resumes past the whole match, so matches do not overlap: "aa" in
                    // "aaaa" counts 2, not 3.
                    lastIndex += subSubstring.length();
                }
            }

            return counter;
        }

        return 0;
    }

    public static boolean isEmpty(String string){
        return string == null || string.length() == 0;
    }

    /**
     * Returns a spannable string for a given text with by the given color-highlighted sub-text searched for in the text.
     * If this highlight-text is not found in the text, the whole text is returned in the regular text-color.
     * Note that comparison is performed in lower-case
     *
     * @param fullText          -               The text in which the search for the highlight-text is performed.
     * @param textToBeColored   -               The text to be highlighted in the full-text
     * @param highlightColorId  -               The color in which the highlight-text is to be displayed
     * @return                  -               A SpannedStringBuilder, containing the full text, in which the highlight-text
     *                                          is displayed in the given color, where possible.
     */
    @NonNull
	public static SpannableStringBuilder getSpannableStringWithHighlight(
            Context context, String fullText, String textToBeColored, int highlightColorId, boolean highlightBold) {

        SpannableStringBuilder   colored = new SpannableStringBuilder(fullText);

        if(!TextUtils.isEmpty(textToBeColored)){
            // The length and contains checks skip the span loop when there is nothing to color.
            if(colored.length() >= textToBeColored.length() && colored.toString().toLowerCase().contains(textToBeColored.toLowerCase())){
                int startIndex=0;
                int endIndex=0;
                while(startIndex != -1){
                    // in order to match the contains() check above, we also go for toLowerCase() here
                    startIndex=colored.toString().toLowerCase().indexOf(textToBeColored.toLowerCase(),
                            endIndex);
                    endIndex=startIndex + textToBeColored.length();
                    if(startIndex != -1){
                        // Matches do not overlap, because each search starts at the previous
                        // match's end. INCLUSIVE_INCLUSIVE also colors text later inserted at
                        // either edge of the span.
                        colored.setSpan(
                                new ForegroundColorSpan(context.getResources().getColor(highlightColorId)),
                                startIndex,
                                endIndex,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        );
                        if (highlightBold) {
                            colored.setSpan(
                                    new StyleSpan(Typeface.BOLD),
                                    startIndex,
                                    endIndex,
                                    0
                            );
                        }
                    }
                }
            }
        }

        return colored;
    }

}
