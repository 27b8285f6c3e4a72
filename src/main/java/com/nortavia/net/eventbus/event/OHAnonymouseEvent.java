/*
 * Event with an event code and a message string; the constructor leaves m_nRetCode at its initial
 * -1.
 */
package com.nortavia.net.eventbus.event;

public class OHAnonymouseEvent {
    public int m_nRetCode = -1;
    public int m_nEvent = -1;

    public String m_strMSG = "";

    public  OHAnonymouseEvent(int nEvent, String strMSG){
        m_nEvent = nEvent;
        m_strMSG = strMSG;
    }
}
