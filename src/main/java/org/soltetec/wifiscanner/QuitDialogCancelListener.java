/*
 * Closes the quit confirmation dialog when it is cancelled, for example with the back key or an
 * outside touch, but only while it is still showing; any error is swallowed.
 */
package org.soltetec.wifiscanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class QuitDialogCancelListener implements DialogInterface.OnCancelListener {

  final WifiScanner owner;

  final AlertDialog dialog;

  QuitDialogCancelListener(WifiScanner owner, AlertDialog dialog) {

    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    try {
      if (dialog.isShowing()) {
        ViewUtils.dismissSafely(dialog);
      }
    } catch (final Throwable t) {
    }
  }
}
