/*
 * Event carrying a single message string, which its constructor sets.
 */
package com.nortavia.net.eventbus.event;

public class FeMaleShareEvent {
	public String msg;
	
	public FeMaleShareEvent(String msg){
		this.msg = msg;
	}
}
