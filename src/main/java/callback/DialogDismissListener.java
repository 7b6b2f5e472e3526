package callback;

import android.content.DialogInterface;

/**
 * Told when a dialog fragment has been dismissed.
 */
public interface DialogDismissListener {
    /**
     * Receives the dialog that was dismissed, so the listener can tell which one.
     */
    void onDismiss(DialogInterface dialog);
}
