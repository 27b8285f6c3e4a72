// Stand-in for the call engine SDK (io.agoravoice), which can't be had here.
package io.agoravoice.voiceengine;

import android.view.SurfaceView;

/** A view the engine draws a video stream into, with its render mode and the user it shows. */
public class VideoCanvas {
    public SurfaceView view;
    public int renderMode;
    public int uid;

    public VideoCanvas(SurfaceView view) {
        this(view, 1, 0);
    }

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
