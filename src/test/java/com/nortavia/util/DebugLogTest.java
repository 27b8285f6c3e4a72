/*
 * Checks the debug file ouhe/debug.xml on external storage and the logging built around it.
 * XmlUtils reads the file's debug flag, phone and HTTP server and can rewrite the phone. In these
 * tests CustomLog appends to per-tag files under LogFolder only when debug is on. FSLog writes its
 * log files into a given folder, and FSConsole keeps recent lines for a TextView while OHApp.DEBUG
 * is set.
 */
package com.nortavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.nortavia.AppTest;
import com.nortavia.ouhe.constans.OHNetConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import main.OHApp;

import org.junit.Test;

/** The ouhe/debug.xml on external storage, CustomLog's files, FSLog's files, FSConsole. */
public class DebugLogTest extends AppTest {

	/**
	 * Creates the ouhe folder if needed and overwrites debug.xml, so each call replaces the
	 * previous content.
	 */
	static File debugXml(String xml) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ouhe");
		dir.mkdirs();
		File f = new File(dir, "debug.xml");
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * CustomLog keeps one file per tag, named by the tag alone.
	 */
	static File logFile(String tag) {
		return new File(Environment.getExternalStorageDirectory(), "LogFolder/" + tag);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void debugFileDrivesPhoneServerAndLogs() throws Exception {
		File xml = debugXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ouhe debug=\"true\"><user phone=\"13800000001\"/>"
				+ "<svr_list><svr type=\"http\" host=\"http://testapi.backend.example\" port=\"8080\"/>"
				+ "<svr type=\"tcp\" host=\"http://other.example\" port=\"1\"/></svr_list></ouhe>");
		XmlUtils utils = new XmlUtils();
		assertTrue(utils.isDebug());
		assertEquals("13800000001", utils.getMobilePhoneByXml());
		// Only the svr of type http is applied; the host and port of the tcp entry must not reach
		// the config.
		utils.setHttpSvrByXml();
		OHNetConfig config = OHApp.getApplication().getNetConfig();
		assertEquals("http://testapi.backend.example", config.getHttpSvr());
		assertEquals(8080, config.getHttpPort());
		// A return of 0 means the phone was written. The debug attribute must survive the rewrite.
		assertEquals(0, utils.saveUserToXml("13800000002"));
		assertEquals("13800000002", new XmlUtils().getMobilePhoneByXml());
		assertTrue(read(xml).contains("debug=\"true\""));

		CustomLog.i("DebugLogTest", "first line");
		CustomLog.e("DebugLogTest", "second line");
		String log = read(logFile("DebugLogTest"));
		// Each entry is a date and time, three spaces, the message and CRLF. Both calls append to
		// the same file in order.
		assertTrue(log.matches("(?s)\\d{4}-\\d\\d-\\d\\d [\\d: ]+   first line\r\n.*   second line\r\n"));

		File root = Files.createTempDirectory("fslog").toFile();
		FSLog fsLog = new FSLog(root.getPath());
		// Init at INFO creates the svr, session and Anonymouse files, each ending with its start
		// line.
		fsLog.Init(FSLog.INFO);
		assertTrue(read(new File(root, "log_svr.log")).endsWith("svr log Start\n"));
		assertTrue(read(new File(root, "log_session.log")).endsWith("Session log Start\n"));
		assertTrue(read(new File(root, "log_Anonymouse.log")).endsWith("Anonymouse log Start\n"));
		fsLog.GetSvrLogger().Info("logged in");
		assertTrue(read(new File(root, "log_svr.log")).endsWith("[INFO] logged in\n"));

		// DEBUG is static, so it is reset in finally to let later tests run with it off.
		OHApp.DEBUG = true;
		try {
			FSConsole console = new FSConsole();
			TextView view = new TextView(OHApp.getApplication());
			console.AddView(view);
			for (int i = 1; i <= 7; i++) {
				console.Write("line " + i);
			}
			assertEquals("\nline 3\nline 4\nline 5\nline 6\nline 7", view.getText().toString());
		} finally {
			OHApp.DEBUG = false;
		}
	}

	/** No file, debug off or a file that is no XML: no debug, no phone, no log files, no console. */
	@Test
	public void debugOffOrMissing() throws Exception {
		// Without the file there is no debug, no phone, and saveUserToXml returns 1.
		XmlUtils utils = new XmlUtils();
		assertFalse(utils.isDebug());
		assertNull(utils.getMobilePhoneByXml());
		assertEquals(1, utils.saveUserToXml("13800000003"));
		CustomLog.i("DebugOff", "no file yet");

		// debug false still yields the phone, but CustomLog writes nothing.
		debugXml("<ouhe debug=\"false\"><user phone=\"13800000004\"/></ouhe>");
		assertFalse(utils.isDebug());
		assertEquals("13800000004", utils.getMobilePhoneByXml());
		CustomLog.i("DebugOff", "debug off");

		// Text that is not XML counts as debug off, even though it contains debug="true".
		debugXml("debug=\"true\"");
		assertFalse(utils.isDebug());
		CustomLog.i("DebugOff", "not xml");
		// None of the three CustomLog calls created the tag's file.
		assertFalse(logFile("DebugOff").exists());

		// With OHApp.DEBUG off, the console keeps nothing and leaves the view empty.
		FSConsole console = new FSConsole();
		TextView view = new TextView(OHApp.getApplication());
		console.AddView(view);
		console.Write("not shown");
		assertEquals("", console.GetConsole());
		assertEquals("", view.getText().toString());
	}

	/** Parts missing from the file are skipped; logs below their level or without a file write nothing. */
	@Test
	public void missingPartsAndLevels() throws Exception {
		File xml = debugXml("<ouhe debug=\"true\"><svr_list><svr type=\"http\" host=\"\" port=\"\"/></svr_list></ouhe>");
		XmlUtils utils = new XmlUtils();
		// The empty host and port are skipped, which leaves the config at the values asserted
		// below.
		utils.setHttpSvrByXml();
		OHNetConfig config = OHApp.getApplication().getNetConfig();
		assertEquals("http://api.backend.example", config.getHttpSvr());
		assertEquals(80, config.getHttpPort());
		String before = read(xml);
		// With no user element the save returns 1, and the file stays byte for byte the same.
		assertEquals(1, utils.saveUserToXml("13800000005"));
		assertEquals(before, read(xml));

		// An empty message writes no file, even with debug on.
		CustomLog.i("DebugEmpty", "");
		assertFalse(logFile("DebugEmpty").exists());

		File root = Files.createTempDirectory("fslog").toFile();
		FSLog fsLog = new FSLog(root.getPath());
		// The loggers exist only after Init.
		assertNull(fsLog.GetSvrLogger());
		// At WARNING, Init creates no files, and an INFO call on the null logger writes nothing,
		// so the folder stays empty.
		fsLog.Init(FSLog.WARNING);
		fsLog.GetNULLLogger().Info("nowhere");
		assertEquals(0, root.list().length);
	}
}
