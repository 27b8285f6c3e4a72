/*
 * Event with an integer code and an optional JSON payload; building it with only the code leaves
 * m_joData null.
 */
package com.nortavia.net.eventbus.event;

import org.json.JSONObject;

public class OHJavaSvrEvent {

    public int m_nEvent = -1;

    public JSONObject m_joData;

    public OHJavaSvrEvent(int nEvent){
        m_nEvent = nEvent;
    }

    public OHJavaSvrEvent(int nEvent, JSONObject joData){
        m_nEvent = nEvent;
        m_joData = joData;
    }
}
