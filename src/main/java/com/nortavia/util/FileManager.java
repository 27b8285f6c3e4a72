package com.nortavia.util;

import android.os.Environment;

import java.io.File;

public class FileManager {

	/**
	 * A file of that name in the app's folder ("ouhe") on external storage; the folder is created
	 * when missing. The file itself is not created.
	 */
	public static File getFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), XmlUtils.APP_FILE_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}
}
