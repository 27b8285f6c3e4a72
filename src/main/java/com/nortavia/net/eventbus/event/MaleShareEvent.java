/*
 * Event carrying three strings, total time, ID and price, all set together by the constructor.
 */
package com.nortavia.net.eventbus.event;

public class MaleShareEvent {
	
	public String totalTime;
	public String ID;
	public String price;
	
	public MaleShareEvent(String totalTime, String ID, String price){
		this.totalTime = totalTime;
		this.ID = ID;
		this.price = price;
	}
	
}
