package com.nortavia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Proximity handling for the call screen: while the sensor reads near (the phone at the ear), a
 * black view covers the whole window and swallows touches; it goes when the sensor reads far or
 * the activity stops listening.
 */
public class LinphoneManager {

	private static final String TAG = "LinphoneManager";
	private static LinphoneManager mInstance;

	private Activity mActivity;
	private SensorManager mSensorManager;
	private View mBlankView;

	private final SensorEventListener mProximityListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.values == null || event.values.length == 0) {
				return;
			}
			boolean near = event.values[0] < event.sensor.getMaximumRange();
			setBlanked(near);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private LinphoneManager() {
	}

	public static synchronized LinphoneManager getInstance() {
		if (mInstance == null) {
			mInstance = new LinphoneManager();
		}
		return mInstance;
	}

	/**
	 * Call on the main thread (onResume). Does nothing on a device without a proximity sensor.
	 */
	public void startProximitySensorForActivity(Activity activity) {
		if (mActivity == activity) {
			return;
		}
		if (mActivity != null) {
			stopProximitySensorForActivity(mActivity);
		}
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (proximity == null) {
			CustomLog.i(TAG, "no proximity sensor");
			return;
		}
		mActivity = activity;
		mSensorManager = sensorManager;
		// Events come on the main thread, where the window may be changed.
		mSensorManager.registerListener(mProximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Call on the main thread (onPause): stops listening and uncovers the screen.
	 */
	public void stopProximitySensorForActivity(Activity activity) {
		if (mActivity != activity) {
			return;
		}
		mSensorManager.unregisterListener(mProximityListener);
		setBlanked(false);
		mSensorManager = null;
		mActivity = null;
	}

	private void setBlanked(boolean blank) {
		if (mActivity == null) {
			return;
		}
		if (blank && mBlankView == null) {
			mBlankView = new View(mActivity);
			mBlankView.setBackgroundColor(Color.BLACK);
			mBlankView.setClickable(true);
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			decor.addView(mBlankView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else if (!blank && mBlankView != null) {
			ViewGroup parent = (ViewGroup) mBlankView.getParent();
			if (parent != null) {
				parent.removeView(mBlankView);
			}
			mBlankView = null;
		}
	}
}
