package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A yes/no confirmation (written from its caller, the keyword screen's "clear history"): a plain
 * AlertDialog builder on which the caller sets the message and the two buttons.
 */
public class ConfirmDialogBuilder extends AlertDialog.Builder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }
}
