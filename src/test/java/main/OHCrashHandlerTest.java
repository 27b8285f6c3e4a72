/*
 * Checks that OHCrashHandler, installed by the app, logs an uncaught exception from any thread to
 * LogFolder/OHCrashHandler and then passes it to the handler that was the default before init. The
 * test installs a recording default and runs init again, so the handler stores the recorder as the
 * one to pass to. It restores both the field and the default afterwards.
 */
package main;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.nortavia.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** OHApp installs the crash handler; a crash is logged and handed on. */
public class OHCrashHandlerTest extends AppTest {

	@Test
	public void crashIsLoggedAndHandedOn() throws Exception {
		OHCrashHandler handler = OHCrashHandler.getInstance();
		// OHApp installs the singleton at start-up.
		assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

		File dir = new File(Environment.getExternalStorageDirectory(), "ouhe");
		dir.mkdirs();
		// debug true is what makes the crash log get written.
		Files.write(new File(dir, "debug.xml").toPath(), "<ouhe debug=\"true\"/>".getBytes(StandardCharsets.UTF_8));
		// the handler found before it is swapped for one that records, while this test runs
		Field previous = OHCrashHandler.class.getDeclaredField("mDefaultHandler");
		previous.setAccessible(true);
		Object before = previous.get(handler);
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		// Must be set before init, which records the current default as the handler that crashes
		// are passed on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		try {
			handler.init(OHApp.getApplication());
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
			final RuntimeException crash = new IllegalStateException("boom in worker");
			Thread worker = new Thread(() -> {
				throw crash;
			}, "crashing-worker");
			worker.start();
			// join waits up to 3 s for the crash to pass through both handlers.
			worker.join(3000);
			assertSame(crash, handedOn.get());
		} finally {
			// Restoring the field and the default keeps the recording lambda out of later tests.
			previous.set(handler, before);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		String log = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "LogFolder/OHCrashHandler").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("uncaught exception in thread crashing-worker"));
		assertTrue(log.contains("java.lang.IllegalStateException: boom in worker"));
	}
}
