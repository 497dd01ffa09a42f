package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.widget.TextAppearanceSpan2;

import logging2.TagLogger;

/**
 * Text helper class.
 */
public class TextHelper
{
    protected static final TagLogger log = TagLogger.forTag(TextHelper.class.getSimpleName());

    /**
     * compares two {@link CharSequence}s.
     */
    public static boolean contentEquals(CharSequence a, CharSequence b)
    {
        // Covers the same instance and also both being null.
        if (a == b)
        {
            return true;
        }

        if (a == null || b == null)
        {
            return false;
        }

        int lengthA = a.length();
        if (lengthA != b.length())
        {
            return false;
        }

        // Two Strings use equals. Mixed types fall through to the char loop, so a String and a
        // SpannableString with the same chars are equal, and spans are ignored.
        if (a instanceof String && b instanceof String)
        {
            return a.equals(b);
        }

        for (int i = 0; i < lengthA; i++)
        {
            if (a.charAt(i) != b.charAt(i))
            {
                return false;
            }
        }

        return true;
    }

    /* returns a SpannableString containing a text with all matches of a search string rendered using
        the highlighted text appearance
     */
    public static SpannableString highlightText(String textToHighlight, String searchString,
                                                TextAppearanceSpan2 regularTextAppearanceSpan,
                                                TextAppearanceSpan2 highlightedTextAppearanceSpan)
    {
        SpannableString spanRange = new SpannableString(textToHighlight);
        // A null or empty search string gives the whole text the regular appearance.
        if (TextUtils.isEmpty(searchString))
        {
            int start = 0;
            int end = textToHighlight.length();
            spanRange.setSpan(regularTextAppearanceSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else
        {
            // The search is case-sensitive, with non-overlapping matches from left to right.
            // Example: "abcab" with "ab" highlights [0,2) and [3,5), with regular ranges [0,0) and
            // [2,3). start ends at 5, which equals the length, so no trailing span is set.
            int start = 0;
            int searchFoundIndex = 0;
            while (start <= textToHighlight.length()
                    && (searchFoundIndex = textToHighlight.indexOf(searchString, start)) != -1)
            {
                spanRange.setSpan(CharacterStyle.wrap(regularTextAppearanceSpan), start, searchFoundIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanRange.setSpan(CharacterStyle.wrap(highlightedTextAppearanceSpan), searchFoundIndex,
                        searchFoundIndex + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = searchFoundIndex + searchString.length();
            }
            // Covers the text after the last match, or all of it when there is no match.
            if (start != textToHighlight.length())
            {
                spanRange.setSpan(regularTextAppearanceSpan, start, spanRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanRange;
    }

    /**
     * checks if a {@link CharSequence} is <code>null</code> or an empty string.
     */
    public static boolean isEmpty(CharSequence str)
    {
        return (str == null || str.length() == 0);
    }

    /**
     * Return {@code true} if {@code email} is a valid email address, {@code false} if the email address is malformed.
     */
    public static boolean isValidEmail(@Nullable String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Set the text of a view, highlighting a substring and scaling it to fit a single line.<br> The use case is a view
     * who's text may contain a substring which is colored differently, for example results of searching within a list...
     */
    public static void setHighlightedText(TextView textView, String textToHighlight, String searchString,
                                          TextAppearanceSpan2 regularTextAppearanceSpan,
                                          TextAppearanceSpan2 highlightedTextAppearanceSpan)
    {
        // Starts at iteration 0 with a 5.0 step and a limit of 10, so there are at most ten size
        // reductions before the view is shown as it is.
        setTextAndScaleToSingleLine(textView, textToHighlight, searchString,
                regularTextAppearanceSpan, highlightedTextAppearanceSpan, 5.0F, 0, 10);
    }


    /**
     * Set the text of a view, highlight a substring and scale to fit a single line of text.<br> The use case is a view
     * who's text may contain a substring which is colored differently, for example results of searching within a
     * list...
     * <p>
     * Note this modifies regularTextAppearanceSpan and highlightedTextAppearanceSpan by scaling the size down.
     * </p>
     *
     * @param regularTextAppearanceSpan        - this gets modified
     * @param highlightedTextAppearanceSpan    - this gets modified
     */
    public static void setTextAndScaleToSingleLine(final TextView textView, final String textToHighlight, final String searchString,
                                                   final TextAppearanceSpan2 regularTextAppearanceSpan,
                                                   final TextAppearanceSpan2 highlightedTextAppearanceSpan,
                                                   final float scaleSizeEachStep, final int iteration, final int iterationLimit)
    {
        // On any null argument nothing is set and the view's visibility is left unchanged.
        if (textView == null)
        {
            log.error("setTextAndScaleToSingleLine - textView is null; aborting");
        }
        else if (textToHighlight == null)
        {
            log.error("setTextAndScaleToSingleLine - text is null; aborting");
        }
        else if (searchString == null)
        {
            log.error("setTextAndScaleToSingleLine - highlightedText is null; aborting");
        }
        else if (regularTextAppearanceSpan == null)
        {
            log.error("setTextAndScaleToSingleLine - regularTextAppearanceSpan is null; aborting");
        }
        else if (highlightedTextAppearanceSpan == null)
        {
            log.error("setTextAndScaleToSingleLine - highlightedTextAppearanceSpan is null; aborting");
        }
        else
        {
            // hide
            textView.setVisibility(View.INVISIBLE);

            // perform the iterations
            TextHelper.setTextAndScaleToSingleLineImpl(
                    textView,
                    textToHighlight,
                    searchString,
                    regularTextAppearanceSpan,
                    highlightedTextAppearanceSpan,
                    scaleSizeEachStep,
                    iteration,
                    iterationLimit
            );
        }
    }

    private static void setTextAndScaleToSingleLineImpl(final TextView textView, final String text,
                                                        final String highlightedText,
                                                        final TextAppearanceSpan2 regularTextAppearanceSpan,
                                                        final TextAppearanceSpan2 highlightedTextAppearanceSpan,
                                                        final float scaleSizeEachStep,
                                                        final int iteration,
                                                        final int iterationLimit)
    {
        // With a limit of 10, iterations 0 through 10 render. Iteration 11 only makes the view
        // visible, even if it is still multi-line.
        if (iteration > iterationLimit)
        {
            log.warn("setTextAndScaleToSingleLineImpl - hit iterationLimit; setting textView to VISIBLE and stopping iterations");
            textView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Iteration 0 renders at the original size. Each later pass shrinks both spans in
            // place, so the reductions persist in the caller's span objects.
            if (iteration != 0)
            {
                // need to reduce the size of selected/unselected
                regularTextAppearanceSpan.reduceSize(scaleSizeEachStep);
                highlightedTextAppearanceSpan.reduceSize(scaleSizeEachStep);
            }

            // set the riched text
            textView.setText(TextHelper.highlightText(
                    text,
                    highlightedText,
                    regularTextAppearanceSpan,
                    highlightedTextAppearanceSpan),
                    TextView.BufferType.SPANNABLE
            );

            // Posted so that getLineCount reads the layout after the new text has been measured;
            // the next pass runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (textView == null)
                    {
                        log.warn("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting");
                    }
                    else
                    {
                        // The retry goes through the public method, which checks the arguments
                        // again and hides the view again.
                        if (textView.getLineCount() > 1)
                        {
                            // set again
                            TextHelper.setTextAndScaleToSingleLine(
                                    textView,
                                    text,
                                    highlightedText,
                                    regularTextAppearanceSpan,
                                    highlightedTextAppearanceSpan,
                                    scaleSizeEachStep,
                                    iteration + 1,
                                    iterationLimit
                            );
                        }
                        else
                        {
                            // textview has proper number of lines, make sure it is visible
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }
}
