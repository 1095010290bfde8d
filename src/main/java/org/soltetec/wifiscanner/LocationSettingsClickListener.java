/*
 * Dialog button handler that opens the system location source settings screen from the scanner
 * activity, then dismisses the dialog regardless of which button was pressed.
 */
package org.soltetec.wifiscanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final WifiScanner scanner;

    LocationSettingsClickListener(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.scanner.startActivity(viewIntent);
        dialog.dismiss();
    }
}
