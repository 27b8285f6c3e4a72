/*
 * Registers each new instance with the default EventBus so its onEventMainThread handler receives
 * OHJavaSvrEvent posts.
 */
package main;

import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;

public class StateObserver {

	public StateObserver() {
		initData();
	}

	private void initData() {
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(OHJavaSvrEvent event) {
		if (event != null) {
			int nEventType = event.m_nEvent;
		}
	}
}
