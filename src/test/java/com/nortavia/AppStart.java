package com.nortavia;

import com.nortavia.ouhe.ui.DoLoginOrRegistActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Starts the app under Robolectric with the backend stand-in: the launcher screen opens and what it
 * shows is printed. Then commands from stdin drive it, as a user would:
 * tap ID | swipe ID | type ID TEXT | back | wait SECONDS | show | open | quit. Ends at the end of
 * stdin. After the app has closed, open starts its launcher screen again, as tapping its icon does.
 * A start finds the backend stand-in on this machine already running (another start's) and uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		try {
			BackendServer.start();
		} catch (UncheckedIOException e) {
			System.out.println("Backend stand-in already running on this machine (" + e.getMessage() + "): using it");
		}
		Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();

		Host host = new Host();
		host.launch(DoLoginOrRegistActivity.class);
		String shown = host.dump();
		System.out.print(shown);
		boolean closed = false;
		while (true) {
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			host.sync();
			if (line != null) {
				String[] w = line.trim().split("\\s+", 3);
				try {
					switch (w[0]) {
					case "quit":
						host.close();
						return;
					case "tap":
						host.click(host.id(w[1]));
						break;
					case "swipe":
						host.swipe(host.id(w[1]));
						break;
					case "type":
						host.type(host.id(w[1]), w.length > 2 ? w[2] : "");
						break;
					case "back":
						host.back();
						break;
					case "wait":
						host.waitUntil(() -> false, (long) (Double.parseDouble(w[1]) * 1000));
						break;
					case "show":
						shown = "";
						break;
					case "open":
						if (host.top() != null) {
							System.out.println("! the app is open");
						} else {
							host.launch(DoLoginOrRegistActivity.class);
						}
						break;
					default:
						System.out.println("? " + line + "\ncommands: tap ID | swipe ID | type ID TEXT | back | wait SECONDS | show | open | quit");
					}
				} catch (RuntimeException | AssertionError e) {
					System.out.println("! " + e.getMessage());
				}
			}
			String now = host.dump();
			if (!now.equals(shown)) {
				System.out.print(now);
				shown = now;
			}
			if (host.top() == null && !closed) {
				System.out.println("(the app has closed: open starts it again)");
			}
			closed = host.top() == null;
		}
	}
}
