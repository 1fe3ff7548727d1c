package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions for the tag search of the trick templates, shown by TagAutocomplete in a popup
 * under the search field. A TrickTemplateTag presents items of one type: the popup shows
 * getView(), passes on the text typed through onQuery and learns of the item picked through the
 * OnItemPickedListener it sets.
 */
public abstract class TrickTemplateTag<T> {

    /** Told of the item the user picked from the suggestions. */
    public interface OnItemPickedListener<T> {
        void onItemPicked(T item);
    }

    private final Context context;
    private OnItemPickedListener<T> pickedListener;

    protected TrickTemplateTag(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setOnItemPickedListener(OnItemPickedListener<T> listener) {
        this.pickedListener = listener;
    }

    protected void dispatchPicked(T item) {
        if (pickedListener != null) {
            pickedListener.onItemPicked(item);
        }
    }

    /** The suggestion list shown in the popup. */
    public abstract View getView();

    /** Shows the items matching the text typed and returns how many there are. */
    public abstract int onQuery(CharSequence query);

    /**
     * Suggests the strings of a list that contain the text typed, ignoring case; with nothing
     * typed it suggests them all.
     */
    public static class StringPresenter extends TrickTemplateTag<String> {

        private final StringAdapter adapter;
        private RecyclerView recyclerView;

        public StringPresenter(List<String> items, Context context) {
            super(context);
            adapter = new StringAdapter(this);
            adapter.setData(items);
        }

        public StringAdapter getAdapter() {
            return adapter;
        }

        @Override
        public View getView() {
            if (recyclerView == null) {
                recyclerView = new RecyclerView(getContext());
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
            }
            return recyclerView;
        }

        @Override
        public int onQuery(CharSequence query) {
            adapter.filter(query == null ? "" : query.toString());
            return adapter.getItemCount();
        }
    }

    /**
     * The rows of a StringPresenter: the strings given with setData that match the last query.
     * After changing the data call notifyDataSetChanged.
     */
    public static class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder> {

        private final StringPresenter presenter;
        private List<String> data = new ArrayList<String>();
        private final List<String> shown = new ArrayList<String>();
        private String query = "";

        StringAdapter(StringPresenter presenter) {
            this.presenter = presenter;
        }

        /** The strings to suggest from; the last query still applies to them. */
        public void setData(List<String> data) {
            this.data = data != null ? data : new ArrayList<String>();
            refilter();
        }

        void filter(String query) {
            this.query = query;
            refilter();
            notifyDataSetChanged();
        }

        private void refilter() {
            shown.clear();
            String needle = query.trim().toLowerCase(Locale.getDefault());
            for (String item : data) {
                if (item != null && item.toLowerCase(Locale.getDefault()).contains(needle)) {
                    shown.add(item);
                }
            }
        }

        @Override
        public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CustomTextView.CustomTextViewRegular text = new CustomTextView.CustomTextViewRegular(parent.getContext());
            float density = parent.getResources().getDisplayMetrics().density;
            text.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.BLACK);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new StringViewHolder(text);
        }

        @Override
        public void onBindViewHolder(final StringViewHolder holder, int position) {
            final String item = shown.get(position);
            holder.text.setText(item);
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.dispatchPicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        public static class StringViewHolder extends RecyclerView.ViewHolder {

            final CustomTextView.CustomTextViewRegular text;

            StringViewHolder(CustomTextView.CustomTextViewRegular text) {
                super(text);
                this.text = text;
            }
        }
    }
}
