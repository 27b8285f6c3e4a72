// Stand-in for the call engine SDK (io.agoravoice), which can't be had here.
package io.agoravoice.media.video;

/** Thrown when the engine cannot use the camera. */
public class AgoraCameraAccessException extends Exception {
    private static final long serialVersionUID = 1L;


    public AgoraCameraAccessException(String message) {
        super(message);
    }
}
