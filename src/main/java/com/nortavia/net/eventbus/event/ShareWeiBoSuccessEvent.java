/*
 * Event with no fields; posting an instance is its whole signal.
 */
package com.nortavia.net.eventbus.event;

public class ShareWeiBoSuccessEvent {
	
	public ShareWeiBoSuccessEvent(){
	}
	
}
