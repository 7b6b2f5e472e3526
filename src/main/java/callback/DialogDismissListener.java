// Told when a dialog fragment has been dismissed.
package callback;

import android.content.DialogInterface;

public interface DialogDismissListener {
    void onDismiss(DialogInterface dialog);
}
