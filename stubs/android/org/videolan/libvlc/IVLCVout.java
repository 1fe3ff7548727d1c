/* Stand-in for LibVLC's IVLCVout (org.videolan.libvlc, in the form the app calls): the video output
 * of a MediaPlayer, the SurfaceView it draws on and the callbacks told when that surface comes and
 * goes (and, with a decoder, of the video size). */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void detachViews();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
