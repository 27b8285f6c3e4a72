package com.nortavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric, for the start and the tests: an activity stack as a device
 * keeps it (started activities are created and shown, finished ones destroyed, results handed back
 * to the caller, the one below resumed), and a main looper that runs in step with the clock while
 * HTTP, TCP and EventBus work arrives from other threads.
 */
public class Host {

	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Screen caller;
		Intent intent;
		int requestCode;
		boolean resumed;
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private Activity anchor;
	private long lastSync = System.currentTimeMillis();

	public Host() {
		rawSounds();
	}

	/**
	 * Robolectric's media player plays only data sources it has media info for: the app's raw
	 * sounds (the ringtone) get theirs. A descriptor into the resource apk is named by its offset.
	 * They last ten minutes: the looping ringtone (hung up after two) never completes, as each
	 * completion of a looping player queues two more on the main looper.
	 */
	private static void rawSounds() {
		DataSource.setFileDescriptorTransform((fd, offset) -> "res@" + offset);
		try {
			for (Field f : R.raw.class.getFields()) {
				AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getResources()
						.openRawResourceFd(f.getInt(null));
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength()), new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 0));
				afd.close();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public Activity launch(Intent intent) {
		push(intent, -1, null);
		idle();
		return top();
	}

	public Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** Runs what is due on the main looper and follows the activities started or finished. */
	public void idle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!follow()) {
				return;
			}
		}
	}

	/** Moves the clock on by ms, running what falls due on the way. */
	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		idle();
	}

	/** Keeps the main looper running in step with real time until cond holds or timeoutMs passes. */
	public boolean waitUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			sync();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public <T extends Activity> T waitFor(final Class<T> cls, long timeoutMs) {
		waitUntil(() -> cls.isInstance(top()), timeoutMs);
		if (!cls.isInstance(top())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + dump());
		}
		return cls.cast(top());
	}

	public void sync() {
		long now = System.currentTimeMillis();
		advance(Math.max(0, now - lastSync));
		lastSync = now;
	}

	public View find(String idName) {
		return find(id(idName));
	}

	public View find(int id) {
		Dialog dialog = dialog();
		View v = dialog != null ? dialog.findViewById(id) : null;
		if (v == null && top() != null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources()
					.getResourceEntryName(id) + " on " + dump());
		}
		return v;
	}

	/**
	 * Taps a view; on a ViewPager, the page on show (its current item: Robolectric draws nothing, so
	 * a smooth scroll leaves the pager's scroll position behind).
	 */
	public void click(int id) {
		View v = find(id);
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			try {
				Method info = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
				info.setAccessible(true);
				Field position = info.getReturnType().getDeclaredField("position");
				position.setAccessible(true);
				for (int i = 0; i < pager.getChildCount(); i++) {
					Object item = info.invoke(pager, pager.getChildAt(i));
					if (item != null && position.getInt(item) == pager.getCurrentItem()) {
						v = pager.getChildAt(i);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		v.performClick();
		idle();
	}

	/** Swipes a ViewPager on to its next page. */
	public void swipe(int id) {
		ViewPager pager = (ViewPager) find(id);
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		idle();
	}

	/** Types text into a field; on a NumberPicker, scrolls to the value shown as (or starting with) text. */
	public void type(int id, String text) {
		View v = find(id);
		if (v instanceof NumberPicker) {
			pick((NumberPicker) v, text);
		} else {
			((TextView) v).setText(text);
		}
		idle();
	}

	/** Sets the picker's value as a user's scroll does, telling its value-change listener. */
	private static void pick(NumberPicker picker, String text) {
		for (int value = picker.getMinValue(); value <= picker.getMaxValue(); value++) {
			if (label(picker, value).startsWith(text)) {
				int old = picker.getValue();
				picker.setValue(value);
				// Robolectric's shadow keeps the listener (and the displayed values)
				NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
				if (listener != null && old != value) {
					listener.onValueChange(picker, old, value);
				}
				return;
			}
		}
		throw new AssertionError("the picker shows no " + text);
	}

	private static String label(NumberPicker picker, int value) {
		String[] shown = picker.getDisplayedValues();
		return shown != null ? shown[value - picker.getMinValue()] : String.valueOf(value);
	}

	/** Presses the back key: down and up go to the window in front (a showing dialog, else the screen). */
	public void back() {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			Dialog d = dialog();
			if (d != null) {
				d.dispatchKeyEvent(key);
			} else {
				top().dispatchKeyEvent(key);
			}
		}
		idle();
	}

	public String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	public int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The dialog showing over the top screen (a window dies with the screen that owns it). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && (c == top() || !(c instanceof Activity))) {
				return shown.get(i);
			}
		}
		return null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Finishes every screen, as leaving the app does. */
	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).activity.finish();
		}
		idle();
	}

	/** What the top screen shows: its visible views with ids or text, a dialog over it, the last toast. */
	public String dump() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("== ").append(a == null ? "(no screen)" : a.getClass().getSimpleName()).append(" ==\n");
		if (a != null && a.getWindow() != null) {
			dump(a.getWindow().getDecorView(), sb);
		}
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			sb.append("-- dialog --\n");
			dump(d.getWindow().getDecorView(), sb);
		}
		if (toast() != null) {
			sb.append("-- toast: ").append(toast()).append('\n');
		}
		return sb.toString();
	}

	private void dump(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		String name = null;
		if (v.getId() > 0) {
			try {
				if ("com.nortavia".equals(v.getResources().getResourcePackageName(v.getId()))) {
					name = v.getResources().getResourceEntryName(v.getId());
				}
			} catch (RuntimeException e) {
				// a generated id
			}
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString()
				: v instanceof NumberPicker ? label((NumberPicker) v, ((NumberPicker) v).getValue()) : null;
		if (name != null || (text != null && text.length() > 0)) {
			sb.append("  ").append(v.getClass().getSimpleName());
			if (name != null) {
				sb.append(' ').append(name);
			}
			if (text != null) {
				sb.append(" \"").append(text).append('"');
			}
			if (v instanceof EditText && ((EditText) v).getHint() != null && text.isEmpty()) {
				sb.append(" hint \"").append(((EditText) v).getHint()).append('"');
			}
			if (v instanceof CompoundButton) {
				sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
			}
			if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
				sb.append(" page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
						.append(((ViewPager) v).getAdapter().getCount());
			}
			if (v instanceof WebView) {
				sb.append(' ').append(shadowOf((WebView) v).getLastLoadedUrl());
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb);
			}
		}
	}

	private void push(Intent intent, int requestCode, Screen caller) {
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && intent.getComponent() != null && !below.activity.isFinishing()
				&& below.activity.getClass().getName().equals(intent.getComponent().getClassName())
				&& (singleTop(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
			below.controller.newIntent(intent);
			return;
		}
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		s.caller = caller;
		s.controller = Robolectric.buildActivity(activityClass(intent), intent);
		s.activity = s.controller.get();
		anchor = s.activity;
		stack.add(s);
		s.controller.setup();
		s.resumed = true;
		if (below != null && !below.activity.isFinishing()) {
			below.controller.stop();
		}
	}

	private boolean singleTop(Intent intent) {
		try {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0);
			return info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private boolean follow() {
		boolean changed = false;
		if (anchor != null) {
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			IntentForResult r;
			while ((r = shadowOf(anchor).getNextStartedActivityForResult()) != null) {
				started.add(0, r);
			}
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			for (IntentForResult s : started) {
				if (s.intent.getComponent() == null) {
					continue; // a view intent to another app (browser, crop): nothing here answers it
				}
				Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				push(s.intent, s.requestCode, caller);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (!s.activity.isFinishing() && !s.activity.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (!s.activity.isDestroyed()) {
				if (s.resumed) {
					s.controller.pause();
				}
				s.controller.stop().destroy();
			}
			if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller)) {
				shadowOf(s.caller.activity).receiveResult(s.intent, shadowOf(s.activity).getResultCode(),
						shadowOf(s.activity).getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				Screen t = stack.get(stack.size() - 1);
				if (!t.resumed && !t.activity.isFinishing()) {
					t.controller.restart().resume();
					t.resumed = true;
				}
			}
			changed = true;
		}
		return changed;
	}
}
