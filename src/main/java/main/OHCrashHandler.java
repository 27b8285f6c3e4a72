package main;

import android.content.Context;

import com.nortavia.util.CustomLog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler: logs the throwable through CustomLog, then hands it on to the
 * handler that was installed before, so the process still ends as it would have.
 */
public class OHCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "OHCrashHandler";
	private static OHCrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private OHCrashHandler() {
	}

	public static synchronized OHCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new OHCrashHandler();
		}
		return mInstance;
	}

	/**
	 * A second call keeps the first previous handler, so the handler never hands on to itself.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			printWriter.close();
			CustomLog.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + writer.toString());
		} catch (Throwable t) {
			// Logging must never stop the hand-on below.
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}
}
