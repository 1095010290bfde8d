/*
 * Click listener holding a ScanResultAdapter whose onClick ignores every click and changes
 * nothing.
 */
package org.soltetec.wifiscanner;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

	final ScanResultAdapter adapter;

	EmptyClickListener(ScanResultAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public void onClick(View view) {
	}
}
