/*
 * Receives callbacks from the Agora voice engine and turns three of them into EventBus posts:
 * network quality reports, a successful channel join, and the first decoded remote video. Every
 * other callback has an empty body. The OHApp instance is kept from construction for use by this
 * handler.
 */
package com.nortavia.ouhe.ui;

import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.NetQualityEvent;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.util.DfineAction;

import io.agoravoice.voiceengine.IAudioEventHandler;

import main.OHApp;

public class AgoraMediaHandlerMgr extends  IAudioEventHandler{
	protected OHApp m_app;
	public AgoraMediaHandlerMgr(OHApp app){
	    m_app=app;
	}
	@Override
	public void onLoadAudioEngineSuccess() {

	}

	@Override
	public void onLogEvent(int level, String msg) {

	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onLeaveChannel(SessionStats stats) {

	}

	@Override
	public void onUpdateSessionStats(SessionStats stats) {

	}

	@Override
	public void onRecapStat(byte[] stats) {

	}

	@Override
	public void onSpeakersReport(SpeakerInfo[] infos, int reportSize) {

	}

	@Override
	public void onUserOffline(int uid) {

	}

	/**
	 * Posts for every uid, but only quality and delay reach the event, and jitter and both loss
	 * values are not passed on.
	 */
	@Override
	public void onAudioQuality(int uid, int quality, short delay, short jitter,
			short lost,short lost2) {
		// 272: network quality update
		EventBus.getDefault()
		.post(new NetQualityEvent(DfineAction.NET_WORK_EVENT,
				quality, delay));
	}

	@Override
	public void onUserMuteAudio(int uid, boolean muted) {

	}

	@Override
	public void onUserJoined(int userID, int state) {

	}

	/**
	 * The key, uid and state are ignored, and the event carries only the join action constant.
	 */
	@Override
	public void onJoinSuccess(String key,int uid, int state) {
		// 35: show own view
		EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_AGORA_JOIN_SUCCESS));
	}

	@Override
	public void onUserMuteVideo(int uid, boolean muted) {

	}
	
	 @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed)
	    	{
		 // On Android, standard output goes to the system log.
		 System.out.println("onFirstRemoteVideoDecoded");
		 	  // 257: show remote view
		 	  EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.ON_AGORA_FIRST_REMOTE_VIDEO));
	    	}
	 @Override
	 public void onLocalVideoStat(int sentBitrate, int sentFrameRate, int receivedBitrate,
                                   int receivedFrameRate, int lostRate)
	    	{
		 System.out.println("onLocalVideoStat");
            
	    	}
	 @Override
	 public void onRejoinSuccess(String channel, int uid, int elapsed) {

	    }
	 
}
