package com.elravo.thetribezcastlez.social;

import android.net.Uri;
import android.util.Log;

public class Gifts {

	private static native String[] GetDeclaredGiftLinks(); 

	/**
	 * Returns the part of the uri from the first declared gift link up to the next '&',
	 * or null if none is found.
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
			// The code runs from the link start to the next '&'. For example, link "abc" in
			// "x?abc12&y" gives "abc12". With no '&' after it, the result is null even though a
			// link matched.
			int subPos = linkStr.indexOf("&", pos);
			if (subPos >= 0)
			{
				String result = linkStr.substring(pos, subPos);
				Log.d("[Gifts]", "found gift code: " + result);
				return result;
			}
		}
		return null;
	}

}
