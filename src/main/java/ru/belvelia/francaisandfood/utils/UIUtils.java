/*
 * Stateless view helpers for screens: hiding the soft keyboard, a long snackbar, loading an image
 * into a view with Picasso, formatting a date and showing an alert dialog. Since no fields are
 * kept, any instance serves, and every method takes the caller's activity or context to reach the
 * views and system services it works on.
 */
package ru.belvelia.francaisandfood.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UIUtils {

    /**
     * Hiding needs the window token of the focused view, so when nothing has focus there is no
     * keyboard to hide and the call does nothing.
     */
    public void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showSnackar(Activity activity, String text) {
        // Anchored to android.R.id.content, the content root every activity has, so no layout
        // needs an anchor view of its own.
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        // Picasso loads the image off the main thread and sets it into the view once it arrives.
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * Day, month and year of a time in milliseconds, e.g. 14.07.2017.
     */
    public String getDate(long millis) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A message with an OK button that runs the listener; withCancel adds a cancel button that
     * only closes it.
     */
    public void showDialog(Context context, String title, String text, boolean withCancel,
                           DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, listener);
        if (withCancel)
            builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
