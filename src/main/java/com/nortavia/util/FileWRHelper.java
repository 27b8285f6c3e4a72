package com.nortavia.util;

import android.os.Environment;

public class FileWRHelper {

	/**
	 * The external storage root, without a trailing separator (CustomLog joins with File). Like
	 * XmlUtils' debug file lookup, this does not check the mount state.
	 */
	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
