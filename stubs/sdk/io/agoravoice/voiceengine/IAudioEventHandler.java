// Stand-in for the call engine SDK (io.agoravoice), which can't be had here.
package io.agoravoice.voiceengine;

/**
 * Receives the engine's events. Every callback does nothing unless overridden. The engine calls
 * them on its own thread.
 */
public abstract class IAudioEventHandler {

    /** Figures for a session, handed over when it ends or is updated. */
    public static class SessionStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    /** One speaker in a volume report. */
    public static class SpeakerInfo {
    }

    public void onLoadAudioEngineSuccess() {
    }

    public void onLogEvent(int level, String msg) {
    }

    public void onError(int error) {
    }

    public void onJoinSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(SessionStats stats) {
    }

    public void onUpdateSessionStats(SessionStats stats) {
    }

    public void onRecapStat(byte[] stats) {
    }

    public void onSpeakersReport(SpeakerInfo[] infos, int reportSize) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short jitter, short lost,
            short lost2) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate, int receivedBitrate,
            int receivedFrameRate, int lostRate) {
    }
}
