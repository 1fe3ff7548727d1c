package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner that starts with nothing chosen: until an item is picked (by the user or through
 * setSelection with a position of 0 or more) it shows its prompt, getSelectedItem() is null and
 * getSelectedItemPosition() is INVALID_POSITION. setSelection(-1) and a new adapter bring the
 * prompt back.
 */
public class NoDefaultSpinner extends Spinner {

    private boolean chosen;
    private PromptAdapter promptAdapter;
    private OnItemSelectedListener listener;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        chosen = false;
        if (promptAdapter != null) {
            promptAdapter.release();
        }
        promptAdapter = adapter == null ? null : new PromptAdapter(adapter);
        super.setAdapter(promptAdapter);
    }

    @Override
    public void setSelection(int position) {
        boolean wasChosen = chosen;
        chosen = position >= 0;
        if (!chosen) {
            if (wasChosen) {
                refresh();
            }
            return;
        }
        // The spinner itself always keeps a selection; while nothing was chosen it sits on the
        // first item, so picking that item changes nothing the spinner would report.
        boolean samePosition = position == super.getSelectedItemPosition();
        super.setSelection(position);
        if (!wasChosen) {
            refresh();
            if (samePosition && listener != null) {
                // Through the wrapper below, which waits for the first layout like the spinner's own selections.
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
            }
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return chosen ? super.getSelectedItemPosition() : INVALID_POSITION;
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener l) {
        listener = l;
        if (l == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        // Selections the spinner makes on its own while the prompt shows are not passed on.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, final long id) {
                if (chosen && getChildCount() == 0) {
                    // Measured before its first layout: told once the chosen row is laid out.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            l.onItemSelected(parent, getSelectedView(), position, id);
                        }
                    });
                } else if (chosen) {
                    l.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                l.onNothingSelected(parent);
            }
        });
    }

    /** Redraws the closed spinner, which switches between the prompt and the chosen item. */
    private void refresh() {
        if (promptAdapter != null) {
            promptAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes everything to the wrapped adapter, except the closed spinner's view, which shows
     * the prompt while nothing is chosen.
     */
    private class PromptAdapter extends BaseAdapter {

        private final SpinnerAdapter adapter;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (chosen) {
                return adapter.getView(position, convertView instanceof PromptView ? null : convertView, parent);
            }
            return new PromptView(getContext(), getPrompt());
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }
    }

    /** The prompt shown in the closed spinner, in the app's regular font. */
    private static class PromptView extends CustomTextView.CustomTextViewRegular {

        PromptView(Context context, CharSequence prompt) {
            super(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setSingleLine(true);
            setText(prompt);
        }
    }
}
