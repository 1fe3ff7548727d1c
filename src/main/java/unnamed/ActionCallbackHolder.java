package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The page the tricks and music pagers put at every position that has no screen of its own. The
 * pagers are not swiped by hand, so this page only keeps the positions apart and shows nothing.
 */
public class ActionCallbackHolder extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Implemented by the activities whose pagers hold this page.
     */
    public interface ActionCallbackListener {
    }
}
