/*
 * Sets the activity title from the scanner's counter, using the singular form only when exactly
 * one is logged, e.g. 3 gives "3 APs logged".
 */
package org.soltetec.wifiscanner;

final class ApCountTitleUpdater implements Runnable {
    final WifiScanner scanner;

    ApCountTitleUpdater(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        if (this.scanner.counter == 1) {
            this.scanner.setTitle(this.scanner.counter + " AP logged");
            return;
        }
        this.scanner.setTitle(this.scanner.counter + " APs logged");
    }
}
