package com.nortavia.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	/**
	 * 描述：根据cpu信息判断是否为ARM架构.
	 *
	 * @return cpu信息中含有arm、ARM或AArch64时为true
	 */
	public static boolean getCpuInfoIsArm() {
		// Every line of the file is examined.
		String str1 = "/proc/cpuinfo";       // cpu信息文件
		String str2 = "";

		StringBuilder _builder = new StringBuilder();
		BufferedReader localBufferedReader = null;

		try {
			FileReader reader = new FileReader(str1);
			localBufferedReader = new BufferedReader(reader, 8192);

			while ((str2 = localBufferedReader.readLine()) != null) {
				String[] arrayOfString = str2.split("\\s+");

				// Words from the third on are joined without spaces, e.g. "Processor : ARMv7 Processor
				// rev 3" gives "ARMv7Processorrev3".
				for (int i = 2; i < arrayOfString.length; i++) {
					_builder.append(arrayOfString[i]);
				}
			}

		} catch (Exception e) {
			// A missing file lands here, leaving the builder empty and the result false.
			e.printStackTrace();
		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		boolean res = false;
		String cpuInfo = _builder.toString();
		if (cpuInfo.contains("arm") || cpuInfo.contains("ARM") || cpuInfo.contains("AArch64") || cpuInfo.contains("aarch64")) {
			res = true;
		}
		return res;
	}
}
