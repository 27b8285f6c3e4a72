/*
 * Tracks an expiry moment together with a separately set dirty flag. isValid is true only while
 * the current time is strictly before the expiry, and Reset or SetInValid move the expiry to now.
 */
package com.nortavia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OHTimestamp {

	public Date m_dateExpire = new Date();
	public Boolean m_bDirty = false;
	
	public OHTimestamp( int nSec) {
		// A negative nSec gives an expiry that has already passed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, nSec);
		m_bDirty = false;
		m_dateExpire = c.getTime();
	}
	
	public OHTimestamp( String strPythonTimeStamp) throws NumberFormatException {
		
		double dExpire = Double.parseDouble(strPythonTimeStamp);
		
		// The string holds seconds since the epoch; "12.3456" becomes 12345 ms, because the cast
		// cuts fractions below a millisecond.
		m_dateExpire = new Date((long)(1000.0 * dExpire));
		
		m_bDirty = false;
		
	}
	
	public int Reset(){
		m_bDirty = false;
		m_dateExpire = new Date();
		
		return 0;
	}
	
	public int SetToDirty(){
		m_bDirty = true;
		return 0;
	}
	
	public Boolean isDirty(){
		return m_bDirty;
	}
	
	public Boolean isValid() {
		Date dateNow = new Date();
		
		if(dateNow.before(m_dateExpire)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int SetInValid() {
		m_dateExpire = new Date();
		
		return 0;
	}
	
	
	@Override
	public String toString() {
		
		String strRet = String.format("Valid: %s | Time: %s | Dirty: %s",
				isValid().toString(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(m_dateExpire),
				m_bDirty.toString());
		
		return strRet;
	}
	
	
}
