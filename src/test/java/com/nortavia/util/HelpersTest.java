/*
 * Exercises small helpers directly: OHTimestamp's validity and dirty flags and its seconds-string
 * constructor, OHUtils.getSDCardPath with mounted and unmounted storage, DeviceInfo's CPU check,
 * VersionUtils.getMarket with a numeric channel, and StateObserver registering itself on the
 * EventBus.
 */
package com.nortavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.nortavia.AppTest;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;

import java.io.File;

import main.StateObserver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** OHTimestamp, DeviceInfo, StateObserver and OHUtils.getSDCardPath as written. */
public class HelpersTest extends AppTest {

	@Test
	public void helpersWorkAsWritten() throws Exception {
		OHTimestamp stamp = new OHTimestamp(60);
		assertTrue(stamp.isValid());
		assertFalse(stamp.isDirty());
		// Dirty is a flag separate from validity, and Reset clears both.
		stamp.SetToDirty();
		assertTrue(stamp.isDirty());
		assertTrue(stamp.toString().startsWith("Valid: true | Time: "));
		stamp.Reset();
		assertFalse(stamp.isValid());
		assertFalse(stamp.isDirty());
		// The string form takes seconds with a fraction, so a time 60.25 s ahead of now is still
		// valid.
		OHTimestamp python = new OHTimestamp(String.valueOf(System.currentTimeMillis() / 1000.0 + 60.25));
		assertTrue(python.isValid());
		// 12.5 seconds becomes an expiry 12500 ms after the epoch.
		assertEquals(12500L, new OHTimestamp("12.5").m_dateExpire.getTime());

		// With storage mounted, the path is created as ouhe/record.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = OHUtils.getSDCardPath();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ouhe/record").getPath(), path);
		assertTrue(new File(path).isDirectory());

		// The expected value comes from the machine running the test, so the check holds on any
		// CPU.
		String cpu = new String(java.nio.file.Files.readAllBytes(new File("/proc/cpuinfo").toPath()));
		assertEquals(cpu.contains("arm") || cpu.contains("ARM") || cpu.contains("AArch64") || cpu.contains("aarch64"),
				DeviceInfo.getCpuInfoIsArm());

		// A numeric channel under the eclipse key is read back as a number.
		android.os.Bundle meta = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		meta.putInt("UMENG_CHANNEL_ECLIPSE", 1001);
		assertEquals("1001", VersionUtils.getMarket(RuntimeEnvironment.getApplication()));

		StateObserver observer = new StateObserver();
		assertTrue(EventBus.getDefault().isRegistered(observer));
		// Passes as long as posting the event and running idle throw nothing.
		EventBus.getDefault().post(new OHJavaSvrEvent(-1));
		host.idle();
	}

	/** Bad numbers throw; zero seconds and SetInValid are invalid at once; no SD card, no path. */
	@Test
	public void badValuesAndNoCard() throws Exception {
		// Non-numeric, empty and null strings must all make the constructor throw.
		for (String bad : new String[] {"abc", "", null}) {
			try {
				new OHTimestamp(bad);
				fail(bad);
			} catch (RuntimeException expected) {
				// NumberFormatException, or NullPointerException for null
			}
		}
		// A timestamp of 0 seconds is invalid at once.
		assertFalse(new OHTimestamp(0).isValid());
		OHTimestamp stamp = new OHTimestamp(60);
		stamp.SetInValid();
		assertFalse(stamp.isValid());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage gives an empty path and creates no folder.
		assertEquals("", OHUtils.getSDCardPath());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ouhe/record").exists());
	}
}
