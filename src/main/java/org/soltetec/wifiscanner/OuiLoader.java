/*
 * Background loader that fills VendorIcons.vendors from the oui.txt asset, one entry per line.
 * Each key is the line's first eight characters in lower case, and each value is the text from
 * index 9 on. An IOException is printed, and the entries added so far stay in the table.
 */
package org.soltetec.wifiscanner;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class OuiLoader implements Runnable {
	final Context context;

	OuiLoader(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			final AssetManager am = context.getResources().getAssets();
			final InputStream fis = am.open("oui.txt");

			final DataInputStream dis = new DataInputStream(fis);
			while (true) {
				final String line = dis.readLine();
				if (line == null)
					break;

				// Keys are stored in lower case
				final String key = line.substring(0, 8).toLowerCase();

				// Share identical vendor strings
				final String value = line.substring(9).intern();
				VendorIcons.vendors.put(key, value);

			}
			dis.close();

		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

}
