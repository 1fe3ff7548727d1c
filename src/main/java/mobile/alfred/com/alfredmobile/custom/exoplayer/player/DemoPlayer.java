/*
 * Puts a build step in front of playback on an ExoPlayer with two renderer slots. prepare cancels
 * any pending build, marks the player as building and asks the RendererBuilder for renderers. The
 * builder answers on the main thread with onRenderers, which hands them to ExoPlayer, or with
 * onRenderersError. While building, getPlaybackState reports STATE_PREPARING instead of the
 * player's own state. maybeReportPlayerState passes listeners only combined states that differ
 * from the last one sent.
 */
package mobile.alfred.com.alfredmobile.custom.exoplayer.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

import java.util.concurrent.CopyOnWriteArrayList;

import mobile.alfred.com.alfredmobile.util.Log;

/**
 * Wraps an ExoPlayer for the camera screens: a RendererBuilder turns the stream into renderers,
 * then the player plays them on the surface it is given. Listeners hear of every state change and
 * of errors, whether from building the renderers or from playback.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /**
     * Builds the renderers for one stream and hands them to the player with onRenderers, or the
     * failure with onRenderersError.
     */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Number of slots the ExoPlayer is created with; HlsRendererBuilder fills them with its one
     * renderer and a null.
     */
    public static final int RENDERER_COUNT = 2;

    /**
     * Values of rendererBuildingState: IDLE before any build and after a failure or release,
     * BUILDING between prepare and the builder's answer, BUILT once renderers reached the player.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * The last pair sent to listeners starts at STATE_IDLE and false, so a first state equal to
     * that pair is never reported.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    private boolean backgrounded;
    private Surface surface;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        this.player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        this.player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        // The surface stays stored while backgrounded, so clearing the flag makes it available
        // again without another setSurface.
        return backgrounded ? null : surface;
    }

    /**
     * A backgrounded player keeps playing (sound) but draws on no surface.
     */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    /**
     * Builds the renderers again, stopping a player that had some.
     */
    public void prepare() {
        // Only a player that was given renderers has playback to stop; after an error the state is
        // IDLE and this is skipped.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        // Cancel first so a build still running from an earlier prepare can't deliver into this
        // one.
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // With the state now BUILDING, getPlaybackState yields STATE_PREPARING, so listeners hear
        // of preparation before the build begins.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder on the main thread.
     */
    void onRenderers(TrackRenderer[] renderers) {
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the RendererBuilder on the main thread.
     */
    void onRenderersError(Exception e) {
        Log.e("DemoPlayer", "renderers error: " + e);
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // Back at IDLE, getPlaybackState falls through to the player, e.g. from PREPARING to
        // STATE_IDLE, which the next call reports.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        // Tells a pending build to stop before the player goes away.
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The arguments are ignored; the state is read again through getPlaybackState, so the
        // PREPARING override and the duplicate check apply.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        Log.d("DemoPlayer", "playWhenReady committed: " + player.getPlayWhenReady());
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Fires only when either value changes: going from (true, STATE_BUFFERING) to (true,
        // STATE_READY) reports once, and a repeated STATE_READY reports nothing.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }
}
