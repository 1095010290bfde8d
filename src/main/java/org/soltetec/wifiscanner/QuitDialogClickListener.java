/*
 * Handles the Cancel button of the quit confirmation dialog built in WifiScanner.onKeyDown: it
 * only dismisses that dialog if it is still showing and ignores any error, so the activity keeps
 * running.
 */
package org.soltetec.wifiscanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class QuitDialogClickListener implements DialogInterface.OnClickListener {

  final WifiScanner owner;

  final AlertDialog dialog;

  QuitDialogClickListener(WifiScanner owner, AlertDialog dialog) {

    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    try {
      if (dialog.isShowing()) {
        ViewUtils.dismissSafely(dialog);
      }
    } catch (final Throwable t) {
    }
  }

}
