/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button was pressed.
 */
package org.soltetec.wifiscanner;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final WifiScanner scanner;

    CancelClickListener(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
