package validation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.R;

import java.util.regex.Pattern;

/**
 * Checks the form of a tag name as the service accepts it: 1 to 100 characters, no commas, no
 * control characters, and no space at either end. Whether a tag of that name exists already is
 * left to the callers.
 */
public final class TagValidator {

    public static final int TAG_NAME_LEN_MAX = 100;

    private static final Pattern TAG_NAME_PATTERN =
            Pattern.compile("^[^,\\p{Cc}\\p{Z}]([^,\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^,\\p{Cc}\\p{Z}])?$");

    private TagValidator() {
    }

    /**
     * @return null if the name is a valid tag name, otherwise the message to show
     */
    @Nullable
    public static String validate(@NonNull Context context, @Nullable String name) {
        if (name == null || name.length() == 0) {
            return context.getString(R.string.tag_name_empty);
        }
        if (name.length() > TAG_NAME_LEN_MAX) {
            return context.getString(R.string.tag_name_too_long, TAG_NAME_LEN_MAX);
        }
        if (!TAG_NAME_PATTERN.matcher(name).matches()) {
            return context.getString(R.string.tag_name_invalid);
        }
        return null;
    }
}
