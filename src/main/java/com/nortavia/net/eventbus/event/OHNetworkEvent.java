/*
 * Event with an integer code and an optional JSON payload; the single-argument constructor leaves
 * m_joData null, so handlers must check it.
 */
package com.nortavia.net.eventbus.event;

import org.json.JSONObject;

public class OHNetworkEvent {

    public int m_nEvent = -1;

    public JSONObject m_joData;

    public OHNetworkEvent(int nEvent){
        m_nEvent = nEvent;
    }

    public  OHNetworkEvent(int nEvent, JSONObject joData){
        m_nEvent = nEvent;
        m_joData = joData;
    }
}
