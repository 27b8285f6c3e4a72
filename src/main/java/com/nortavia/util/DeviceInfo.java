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
		String cpuInfoFile = "/proc/cpuinfo";       // cpu信息文件
		String line = "";

		StringBuilder _builder = new StringBuilder();
		BufferedReader bufferedReader = null;

		try {
			FileReader reader = new FileReader(cpuInfoFile);
			bufferedReader = new BufferedReader(reader, 8192);

			while ((line = bufferedReader.readLine()) != null) {
				String[] words = line.split("\\s+");

				// Words from the third on are joined without spaces, e.g. "Processor : ARMv7 Processor
				// rev 3" gives "ARMv7Processorrev3".
				for (int i = 2; i < words.length; i++) {
					_builder.append(words[i]);
				}
			}

		} catch (Exception e) {
			// A missing file lands here, leaving the builder empty and the result false.
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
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
