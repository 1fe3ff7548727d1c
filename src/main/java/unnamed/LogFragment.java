package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import mobile.alfred.com.alfredmobile.custom.CustomTextView.CustomTextViewRegular;

/**
 * Page of the camera installation that lists, one per line, the messages the other steps send
 * through appendMessage (for example the manufacturer chosen). Messages that arrive before the
 * page has its view are kept and shown when it is created. The host must implement LogListener.
 */
public class LogFragment extends Fragment {

    private final StringBuilder messages = new StringBuilder();
    private CustomTextViewRegular logText;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new ScrollView(inflater.getContext());
        logText = new CustomTextViewRegular(inflater.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        logText.setPadding(padding, padding, padding, padding);
        logText.setText(messages.toString());
        scrollView.addView(logText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logText = null;
        scrollView = null;
    }

    /**
     * Adds the message on a new line and scrolls to it when the page is shown.
     */
    public void appendMessage(String message) {
        if (messages.length() > 0) {
            messages.append('\n');
        }
        messages.append(message);
        if (logText != null) {
            logText.setText(messages.toString());
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the activity hosting this page.
     */
    public interface LogListener {
    }
}
