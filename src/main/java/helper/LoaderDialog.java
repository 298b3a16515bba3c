/*
 * Wraps a Dialog whose only content is a spinner and that back presses and outside taps cannot
 * close.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A progress dialog that blocks the screen while a request runs.
 */
public class LoaderDialog {
    private final Dialog dialog;

    public LoaderDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
    }

    public void hideLoader() {
        // Does nothing when the dialog is not showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isLoading() {
        return dialog.isShowing();
    }
}
