// Stand-in for the call engine SDK (io.agoravoice), which can't be had here.
// It renders and sends nothing; it keeps the settings it is given and reports channel events
// to the handler from its own thread, so the app's call flow can run.
package io.agoravoice.voiceengine;

import android.content.Context;
import android.view.SurfaceView;

import io.agoravoice.media.video.AgoraCameraAccessException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AgoraAudio {

    private final IAudioEventHandler handler;
    private final ExecutorService engineThread;

    private String channel;
    private int uid;
    private long joinedAt;
    private boolean speaker;
    private boolean recording;
    private boolean localVideoSend;
    private final Set<Integer> remoteVideoUids = new HashSet<Integer>();
    private int videoWidth = 640;
    private int videoHeight = 360;
    private int videoMaxBitrate;
    private int videoMaxFrameRate;
    private int localRenderMode;
    private VideoCanvas localCanvas;
    private VideoCanvas remoteCanvas;

    public AgoraAudio(Context context, IAudioEventHandler handler, boolean useOpenSlesRecording) {
        this.handler = handler;
        this.engineThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "call-engine");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static SurfaceView CreateRendererView(Context context, boolean onTop) {
        SurfaceView view = new SurfaceView(context);
        view.setZOrderMediaOverlay(onTop);
        return view;
    }

    public synchronized void setProfile(String profile, boolean merge) {
    }

    public synchronized void setVideoMaxBitrate(int kbps) {
        videoMaxBitrate = kbps;
    }

    public synchronized void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public synchronized void setVideoMaxFrameRate(int fps) {
        videoMaxFrameRate = fps;
    }

    public synchronized void setupLocalVideo(VideoCanvas canvas) throws AgoraCameraAccessException {
        if (canvas == null || canvas.view == null) {
            throw new AgoraCameraAccessException("no view for the local video");
        }
        localCanvas = canvas;
    }

    public synchronized void setLocalRenderMode(int mode) {
        localRenderMode = mode;
    }

    public synchronized void setRemoteRenderMode(int uid, int mode) {
        if (remoteCanvas != null && remoteCanvas.uid == uid) {
            remoteCanvas.renderMode = mode;
        }
    }

    public synchronized void setupRemoteVideo(VideoCanvas canvas) throws AgoraCameraAccessException {
        if (canvas == null || canvas.view == null) {
            throw new AgoraCameraAccessException("no view for the remote video");
        }
        remoteCanvas = canvas;
    }

    public synchronized void setSpeaker(boolean on) {
        speaker = on;
    }

    public synchronized void stopRecording() {
        recording = false;
    }

    /** Joins the channel; the handler hears onJoinSuccess(channel, uid, 0) from the engine thread. */
    public synchronized void joinChannel(String key, final String channelName, String info,
            final int userId) {
        channel = channelName;
        uid = userId;
        joinedAt = System.currentTimeMillis();
        recording = true;
        post(new Runnable() {
            public void run() {
                handler.onJoinSuccess(channelName, userId, 0);
            }
        });
    }

    /** Leaves the channel and drops all video; the handler hears onLeaveChannel. */
    public synchronized void leaveChannel() {
        final IAudioEventHandler.SessionStats stats = new IAudioEventHandler.SessionStats();
        if (channel != null) {
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        }
        channel = null;
        recording = false;
        localVideoSend = false;
        remoteVideoUids.clear();
        remoteCanvas = null;
        post(new Runnable() {
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
    }

    public synchronized void stopAllRemoteVideo() {
        remoteVideoUids.clear();
    }

    public synchronized void enableLocalVideoSend(boolean enable) throws AgoraCameraAccessException {
        localVideoSend = enable;
    }

    /** Turning a user's video on reports its first decoded frame at the set resolution. */
    public synchronized void enableRemoteVideo(boolean enable, final int remoteUid)
            throws AgoraCameraAccessException {
        if (!enable) {
            remoteVideoUids.remove(remoteUid);
            return;
        }
        remoteVideoUids.add(remoteUid);
        final int w = videoWidth;
        final int h = videoHeight;
        post(new Runnable() {
            public void run() {
                handler.onFirstRemoteVideoDecoded(remoteUid, w, h, 0);
            }
        });
    }

    private void post(Runnable event) {
        if (handler != null) {
            engineThread.execute(event);
        }
    }
}
