/*
 * Static helpers: a map tile key for a position, and a dialog dismissal that skips dialogs not
 * showing or whose activity is finishing.
 */
package org.soltetec.wifiscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

public final class ViewUtils {

	/**
	 * Converts to Web Mercator tile numbers at zoom 15 (32768 tiles per axis) and packs them as x
	 * * 32768 + y. For example, lat 0, lon 0 gives x = 16384 and y = 16384, so the key is
	 * 536887296.
	 */
	public static final long toTileKey(double lat, double lon) {
		int XTILE = (int) Math.floor((lon + 180) / 360 * (1 << 15));
		int YTILE = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << 15));

		long z = XTILE;
		z *= (1 << 15);
		z += YTILE;
		return z;
	}

	public static void dismissSafely(final Dialog d) {
		try {
			if (!d.isShowing()) {
				return;
			}
			// Assumes the dialog's context is a ContextWrapper; a failed cast or any other error
			// is logged instead of thrown.
			final Context context = ((ContextWrapper) d.getContext()).getBaseContext();
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					d.dismiss();
				}
			} else {
				d.dismiss();
			}
		} catch (Throwable t) {
			Log.e("WiFiTracker", t.getMessage(), t);
		}

	}
}
