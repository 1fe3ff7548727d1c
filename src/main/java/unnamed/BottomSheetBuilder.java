/*
 * A caller chains the setters, then calls createDialog, which fills a never-shown PopupMenu's Menu
 * from the resource and adds one TextView per visible item to a vertical LinearLayout or a
 * three-column GridLayout. That layout becomes the dialog's content. The fields are read when
 * createDialog runs, except listener, which each click reads when it happens, so the listener set
 * at tap time is the one called. The returned dialog is not shown; the caller shows it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Builds a bottom sheet dialog that lists the visible items of a menu resource (for example
 * R.menu.bottom_sheet_devices). Tapping an item closes the sheet and hands the item to the
 * listener, so callers switch on item.getItemId().
 */
public class BottomSheetBuilder {

    /** Items one under the other, icon on the left of the title. */
    public static final int MODE_LIST = 0;
    /** Items in rows of three, icon above the title. */
    public static final int MODE_GRID = 1;

    /**
     * Also divides the screen width in createItemView: on a 1080-pixel-wide display each grid cell
     * is 1080 / 3 = 360 pixels wide.
     */
    private static final int GRID_COLUMNS = 3;

    private final Context context;
    private final int theme;
    private int mode = MODE_LIST;
    /**
     * 0 means no menu: createDialog then inflates nothing and the sheet holds no items.
     */
    private int menuRes;
    private int peekHeight;
    /**
     * Null means the setter was never called and the container keeps its default background. The
     * boxed type lets any int colour, including 0, be set.
     */
    private Integer backgroundColor;
    private Integer itemTextColor;
    private BottomSheetListener listener;

    public BottomSheetBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public BottomSheetBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Height in pixels the sheet shows before it is dragged up. 0 keeps the dialog's own default.
     */
    public BottomSheetBuilder setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BottomSheetBuilder setItemTextColor(int color) {
        this.itemTextColor = color;
        return this;
    }

    public BottomSheetBuilder setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Inflates the menu and returns the dialog, not yet shown.
     */
    public Dialog createDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, theme);

        // PopupMenu is only used to get a Menu filled from the resource; it is never shown.
        PopupMenu holder = new PopupMenu(context, new View(context));
        Menu menu = holder.getMenu();
        // Inflating resource id 0 would fail, so an unset menu leaves the Menu empty instead.
        if (menuRes != 0) {
            holder.getMenuInflater().inflate(menuRes, menu);
        }

        ViewGroup container;
        // Any mode value other than MODE_GRID falls back to the vertical list.
        if (mode == MODE_GRID) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(GRID_COLUMNS);
            container = grid;
        } else {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            container = list;
        }
        int padding = dp(8);
        container.setPadding(0, padding, 0, padding);
        if (backgroundColor != null) {
            container.setBackgroundColor(backgroundColor);
        }

        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Hidden items get no view, so in grid mode the visible ones close up with no empty
            // cells between them.
            if (!item.isVisible()) {
                continue;
            }
            container.addView(createItemView(item, dialog));
        }

        // This places the container inside the dialog's sheet view, so its parent can only be read
        // after this call.
        dialog.setContentView(container);

        // Only a positive peek height is applied; 0 or a negative value leaves the behaviour's own
        // default.
        if (peekHeight > 0) {
            // BottomSheetBehavior.from needs the view that carries the behaviour, which is the
            // container's parent once it is the content. A null parent skips the change.
            final View sheetParent = (View) container.getParent();
            if (sheetParent != null) {
                BottomSheetBehavior.from(sheetParent).setPeekHeight(peekHeight);
            }
        }
        return dialog;
    }

    private View createItemView(final MenuItem item, final Dialog dialog) {
        TextView view = new TextView(context);
        view.setText(item.getTitle());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (itemTextColor != null) {
            view.setTextColor(itemTextColor);
        }
        view.setEnabled(item.isEnabled());
        Drawable icon = item.getIcon();
        int padding = dp(16);
        if (mode == MODE_GRID) {
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A third of the whole display width, not the dialog's width. Integer division drops
            // the remainder: 1000 / 3 gives 333.
            params.width = context.getResources().getDisplayMetrics().widthPixels / GRID_COLUMNS;
            view.setLayoutParams(params);
        } else {
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Twice the 16 dp padding, so icon and title are 32 dp apart.
        view.setCompoundDrawablePadding(padding * 2);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, and it closes even when no
                // listener is set.
                dialog.dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(item);
                }
            }
        });
        return view;
    }

    /**
     * Converts density-independent pixels to pixels with the display density and rounds the
     * result: 8 dp at density 2.0 gives 16 px, at 1.5 gives 12 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
