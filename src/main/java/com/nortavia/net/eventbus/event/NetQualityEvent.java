/*
 * Event carrying a quality value and a delay; the constructor stores only those two of its three
 * arguments.
 */
package com.nortavia.net.eventbus.event;

public class NetQualityEvent {
	public int quality;
	public short delay;
	
	public NetQualityEvent(int tag, int quality, short delay){
		this.quality = quality;
		this.delay = delay;
	}
}
