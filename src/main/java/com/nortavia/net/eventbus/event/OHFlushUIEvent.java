/*
 * Event with an integer code and an optional JSON payload; the one-argument constructor leaves
 * m_joData null, so readers must check it.
 */
package com.nortavia.net.eventbus.event;

import org.json.JSONObject;

public class OHFlushUIEvent {

    public int m_nEvent = -1;

    public JSONObject m_joData;

    public  OHFlushUIEvent(int nEvent){
        m_nEvent = nEvent;
    }

    public  OHFlushUIEvent(int nEvent, JSONObject joData){
        m_nEvent = nEvent;
        m_joData = joData;
    }
}
