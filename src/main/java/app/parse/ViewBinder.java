/*
 * Helpers for filling views: they pass a value through an optional converter and put the result
 * into a TextView or ImageView. They tolerate null views, null values and the -1 marker for
 * unknown numbers. A null view is logged with the caller's stack trace instead of throwing, and a
 * null converter leaves the view untouched.
 */
package app.parse;

import android.content.Context;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.convert.ContextConverter;
import app.convert.Converter;
import app.log.AppLog;

public class ViewBinder {
    public static final String TAG = "d";

    /**
     * Active means added, not detached and not being removed.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        if (!fragment.isAdded()) {
            return false;
        }
        if (fragment.isDetached()) {
            return false;
        }
        return !fragment.isRemoving();
    }

    /**
     * With no converter, the view keeps its current image.
     */
    public static <T> void bindImage(ImageView view, T input, Converter<T, Integer> func) {
        if (func == null) {
            return;
        }
        setImageResourceSafe(view, func.convert(input));
    }

    public static <T> void bindText(Context context, TextView textView, T input, ContextConverter<T, String> func) {
        if (func == null) {
            return;
        }
        setTextSafe(textView, func.convert(context, input));
    }

    public static <T> void bindTextMapped(TextView view, T input, Converter<T, String> func) {
        if (func == null) {
            return;
        }
        setTextSafe(view, func.convert(input));
    }

    public static <T> void bindTextPair(Context context, TextView textView, TextView subtitleTextView, T input, ContextConverter<T, Pair<String, String>> func) {
        if (func == null) {
            return;
        }
        setTextPair(textView, subtitleTextView, func.convert(context, input));
    }

    /**
     * Whitespace-only text counts as blank, so "  " gives true.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * A null resource shows a transparent color, so any previous image disappears.
     */
    public static void setImageResourceSafe(ImageView imageView, Integer resId) {
        if (imageView == null) {
            AppLog.verbose(TAG, "Trying to set null ImageView from: " + AppLog.currentStackTrace());
        } else {
            imageView.setImageResource(resId == null ? android.R.color.transparent : resId.intValue());
        }
    }

    public static void setLongText(TextView textView, long text) {
        textView.setText(String.valueOf(text));
    }

    /**
     * -1 in either position is shown as "?", so (5, -1) gives "5 + (?)".
     */
    public static void setSumText(TextView textView, long int1, long int2) {
        textView.setText(String.format("%s + (%s)", new Object[]{int1 == -1 ? "?" : String.valueOf(int1), int2 == -1 ? "?" : String.valueOf(int2)}));
    }

    /**
     * Example: -1 gives "?", and 42 gives "42".
     */
    public static void setTextOrUnknown(TextView textView, long text) {
        if (text == -1) {
            textView.setText("?");
        } else {
            setLongText(textView, text);
        }
    }

    /**
     * A null pair clears both views rather than leaving old text in them.
     */
    public static void setTextPair(TextView textView, TextView subtitleTextView, Pair<String, String> pair) {
        if (pair == null) {
            setTextSafe(textView, null);
            setTextSafe(subtitleTextView, null);
            return;
        }
        setTextSafe(textView, pair.first);
        setTextSafe(subtitleTextView, pair.second);
    }

    /**
     * Null becomes an empty string; other values are shown through their toString.
     */
    public static <T> void setTextSafe(TextView textView, T text) {
        if (textView == null) {
            AppLog.verbose(TAG, "Trying to set null TextView from: " + AppLog.currentStackTrace());
        } else {
            textView.setText(text == null ? "" : text.toString());
        }
    }

    /**
     * -1 clears the text instead of being looked up as a resource ID.
     */
    public static void setTextResource(TextView textView, int resId) {
        if (textView == null) {
            AppLog.verbose(TAG, "Trying to set null TextView from: " + AppLog.currentStackTrace());
            return;
        }
        if (resId == -1) {
            textView.setText("");
            return;
        }
        textView.setText(resId);
    }

    /**
     * Returns the field's current contents as a plain string.
     */
    public static String getTextOf(EditText edit) {
        return edit.getText().toString();
    }
}
