/*
 * Collects console messages while OHApp.DEBUG is on and shows the latest five, newest last, in
 * every registered TextView. Write calls setText, so it must run on the thread that owns those
 * views.
 */
package com.nortavia.util;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import main.OHApp;

public class FSConsole {
	
	public FSConsole(){
		m_listConsoleWindow = new ArrayList<TextView>();
	}
	
	// 控制台信息
	protected ArrayList<String> m_listInfo  = new ArrayList<String>();
	protected ArrayList<TextView> m_listConsoleWindow = null;
	
	public int Write(String strInfo) {
		if( OHApp.DEBUG == false ) { return 0; }
		

		m_listInfo.add(strInfo);
		
		for( TextView v : m_listConsoleWindow){
			v.setText(GetConsole());
		}
		
		return 0;
	}

	
	public String GetConsole() {
		String strRet = "";
		List<String> listBackwords;
		synchronized(m_listInfo) {
			int nCount = m_listInfo.size();
			// For 8 entries this takes indices 3 to 7; with five or fewer it takes them all.
			listBackwords = m_listInfo.subList(nCount > 5 ? nCount -5 : 0, nCount);
		}
	
		for(String strInfo : listBackwords) {
			strRet += "\n";
			strRet += strInfo;
		}
		
		return strRet;
	}


	// 加入控制台显示的控件
	public int AddView(TextView v) {
		m_listConsoleWindow.add(v);
		return 0;
	}
}
