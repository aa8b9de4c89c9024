/*
 * Rejects typed or pasted text in an Android text field unless the whole inserted text matches a
 * regular expression. It is built from a pattern string or a compiled Pattern, and a null Pattern
 * is refused at construction.
 */
package vng.com.gtsdk.core.helper;

import strings.lookup.StringLookup;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexInputFilter implements InputFilter {
    private static final String CLASS_NAME = RegexInputFilter.class
            .getSimpleName();

    private Pattern mPattern;

    public RegexInputFilter(String patternString) {
        this(Pattern.compile(patternString, Pattern.UNICODE_CASE));
    }

    public RegexInputFilter(Pattern pattern) {
        if (pattern == null)
            throw new IllegalArgumentException(CLASS_NAME + StringLookup.lookup(424));

        mPattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Only the inserted source is checked, as a whole, and not the text that the field would
        // hold after the edit.
        Matcher matcher = mPattern.matcher(source);
        if (!matcher.matches()) {
            // Returning "" drops the inserted text, while null tells the framework to keep it
            // unchanged.
            return "";
        }

        return null;
    }

}
