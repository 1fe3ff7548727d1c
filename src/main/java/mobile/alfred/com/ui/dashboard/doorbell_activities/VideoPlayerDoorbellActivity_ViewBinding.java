/*
 * ButterKnife binding for VideoPlayerDoorbellActivity. The constructor looks up the required view
 * with id vlc_surface as a SurfaceView and stores it in mSurface, and unbind clears both that
 * field and the stored target.
 */
package mobile.alfred.com.ui.dashboard.doorbell_activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;

import butterknife.Unbinder;

import mobile.alfred.com.alfredmobile.R;

import butterknife.internal.Utils;

public class VideoPlayerDoorbellActivity_ViewBinding implements Unbinder {
  private VideoPlayerDoorbellActivity target;

  @UiThread
  public VideoPlayerDoorbellActivity_ViewBinding(VideoPlayerDoorbellActivity target, View source) {
    this.target = target;

    target.mSurface = Utils.findRequiredViewAsType(source, R.id.vlc_surface, "field 'mSurface'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerDoorbellActivity target = this.target;
    // A second call to unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurface = null;
  }
}
