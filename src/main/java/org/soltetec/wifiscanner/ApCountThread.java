/*
 * Counts logged access points off the calling thread, stores the total in the scanner's counter,
 * clears its refreshing flag and schedules the update task 500 ms later.
 */
package org.soltetec.wifiscanner;

final class ApCountThread extends Thread {
    final WifiScanner scanner;

    ApCountThread(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        try {
            this.scanner.counter = WifiScanner.logDatabase.countRecords();
            this.scanner.refreshing = false;
            // Removing first keeps just one pending update queued.
            this.scanner.uiHandler.removeCallbacks(this.scanner.updateTask);
            this.scanner.uiHandler.postDelayed(this.scanner.updateTask, 500L);
        } catch (Throwable e) {
            this.scanner.refreshing = false;
        }
    }
}
