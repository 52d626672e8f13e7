package com.elravo.thetribezcastlez.social;

import android.net.Uri;
import android.util.Log;

public class Gifts {

	private static native String[] GetDeclaredGiftLinks(); 

	/**
	 * Returns the part of the uri from the first declared gift link up to the next '&' or
	 * the end, or null if none is found.
	 */
	public static String FindGiftCodeInUri(Uri uri) {
		String[] links = GetDeclaredGiftLinks();
		String linkStr = uri.toString();
		int pos = -1;
		// The first declared link found anywhere in the URI wins, so the array order sets
		// priority.
		for (String s : links) {
			pos = linkStr.indexOf(s);
			if (pos >= 0)
				break;
		}
		if (pos >= 0) {
			// The code runs from the link start to the next '&' or the end. For example, link
			// "abc" in "x?abc12&y" or in "x?abc12" gives "abc12".
			int subPos = linkStr.indexOf("&", pos);
			String result = linkStr.substring(pos, subPos >= 0 ? subPos : linkStr.length());
			Log.d("[Gifts]", "found gift code: " + result);
			return result;
		}
		return null;
	}

}
