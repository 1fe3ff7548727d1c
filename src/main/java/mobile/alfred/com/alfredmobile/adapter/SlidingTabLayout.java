/*
 * Keeps a TabStrip as its only child and refills it from the pager's adapter in populateTabStrip
 * each time setViewPager or setTabType is called, so pages added to the adapter later do not show
 * up without another call. After that, pageListener drives everything: scroll offsets move the
 * indicator inside TabStrip and scroll the strip, and a selection updates each tab's selected
 * state. Title colour, style and fitting are kept in fields so tabs built later get them, and each
 * setter also applies its value straight away to the tabs already there. setCustomTabView only
 * takes effect at the next population, so it has to come before setViewPager.
 */
package mobile.alfred.com.alfredmobile.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobile.alfred.com.alfredmobile.R;

/**
 * Tab strip for a ViewPager: one tab per page titled with the adapter's page title, a line under
 * the selected tab that follows the swipes, and dividers between the tabs. Tapping a tab shows
 * its page. The strip scrolls sideways when the tabs do not fit, or shares the width out evenly
 * with setFittingChildren(true).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** What a tab shows. */
    public enum TabType {
        /** The page title. */
        TEXT
    }

    /**
     * Sizes in dp or sp; titleOffset and the tab padding are turned into pixels with the display
     * density, and TITLE_OFFSET_DIPS is how far in from the left edge scrollToTab leaves a tab.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final TabStrip tabStrip;
    private final int titleOffset;
    private ViewPager viewPager;
    private int tabViewLayoutId;
    /**
     * Zero means not set: with no layout id the tabs are plain TextViews from
     * createDefaultTabView, and with no icon id nothing is hidden.
     */
    private int tabViewTextViewId;
    private int tabViewIconViewId;
    private TabType tabType = TabType.TEXT;
    /**
     * Read by tabLayoutParams each time a tab is added or setFittingChildren relays the tabs.
     */
    private boolean fittingChildren;
    private int titleColor = Color.BLACK;
    private int titleStyle = Typeface.BOLD;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // For example 24 dp at density 2 gives 48 px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Colours of the dividers between the tabs, used in turn. */
    public void setDividerColors(int... colors) {
        // A null or empty array makes every divider transparent.
        tabStrip.setDividerColors(colors);
    }

    /** Colour of the tab titles. */
    public void setTitleColor(int color) {
        titleColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView title = titleOf(tabStrip.getChildAt(i));
            if (title != null) {
                title.setTextColor(color);
            }
        }
    }

    /** Typeface style of the tab titles (Typeface.NORMAL, BOLD, ...); titles start bold. */
    public void setBoldness(int style) {
        titleStyle = style;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView title = titleOf(tabStrip.getChildAt(i));
            if (title != null) {
                applyStyle(title);
            }
        }
    }

    /** With true the tabs share the whole width evenly instead of scrolling. */
    public void setFittingChildren(boolean fitting) {
        fittingChildren = fitting;
        // setFillViewport stretches the strip to the scroll view's width, which the weight-1 tab
        // params need in order to share that width out.
        setFillViewport(fitting);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setTabType(TabType type) {
        tabType = type;
        if (viewPager != null) {
            populateTabStrip();
        }
    }

    /**
     * Builds the tabs from a layout: textViewId is the title in it, iconViewId (0 for none) an
     * icon, which text tabs hide.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewIconViewId = iconViewId;
    }

    /** Shows one tab per page of the pager's adapter and follows the pager. */
    public void setViewPager(ViewPager pager) {
        // The old tabs are dropped and the listener is moved from the previous pager to the new
        // one, so the old pager no longer drives this strip; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    /**
     * Width 0 with weight 1 gives each fitting tab an equal share of the strip; otherwise each tab
     * is as wide as its content.
     */
    private LinearLayout.LayoutParams tabLayoutParams() {
        return fittingChildren
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With a custom layout the title is the TextView with tabViewTextViewId inside the tab; if
     * that is unset or not a TextView, the tab itself serves when it is a TextView, else null,
     * which callers skip.
     */
    private TextView titleOf(View tab) {
        if (tabViewLayoutId != 0 && tabViewTextViewId != 0) {
            View title = tab.findViewById(tabViewTextViewId);
            if (title instanceof TextView) {
                return (TextView) title;
            }
        }
        return tab instanceof TextView ? (TextView) tab : null;
    }

    private void applyStyle(TextView title) {
        Typeface typeface = title.getTypeface();
        // A typeface made bold by the style is built from the plain one.
        title.setTypeface(Typeface.create(typeface, Typeface.NORMAL), titleStyle);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setAllCaps(true);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Each page gets a tab inflated from the custom layout or a default TextView; a null adapter
     * leaves the strip empty. The last step puts the indicator under the current page with no
     * offset.
     */
    private void populateTabStrip() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // Text is the only tab type, so a custom layout's icon is always hidden when it is
            // found.
            if (tabViewIconViewId != 0 && tabType == TabType.TEXT) {
                View icon = tabView.findViewById(tabViewIconViewId);
                if (icon != null) {
                    icon.setVisibility(View.GONE);
                }
            }
            TextView title = titleOf(tabView);
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
                title.setTextColor(titleColor);
                applyStyle(title);
            }
            // Each tab's listener captures its own index through this final copy of the loop
            // variable.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // The selected state lets a selector in the tab's layout mark the current page.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView, tabLayoutParams());
        }
        tabStrip.onPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab into view whenever the strip is attached to a window.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /** Scrolls so the tab (moved on by offset pixels) shows, a little in from the left edge. */
    private void scrollToTab(int tabIndex, int offset) {
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(tabIndex);
        int target = tab.getLeft() + offset;
        // Only the first tab at offset 0 goes flush to the left edge; any other position stops
        // titleOffset short so part of the previous tab stays visible, e.g. a tab at left 300 px
        // with a 48 px offset scrolls to 252.
        if (tabIndex > 0 || offset > 0) {
            target -= titleOffset;
        }
        scrollTo(target, 0);
    }

    /**
     * scrollState holds the last state the pager reported, so onPageSelected can tell whether a
     * drag or settle is under way.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPagerPageChanged(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // positionOffset 0.5 on a 200 px tab gives 100 px, so the strip scrolls halfway
            // towards the next tab as the page does.
            int extraOffset = tab != null ? (int) (positionOffset * tab.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is moving, onPageScrolled already moves the indicator and the
            // scroll; only a selection made while idle jumps them straight to the page here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Selected state is updated on every selection, whatever the scroll state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    };

    /** The row of tabs; draws the line under the selected tab, the dividers and a bottom border. */
    private static class TabStrip extends LinearLayout {

        private static final int BOTTOM_BORDER_DIPS = 1;
        private static final int INDICATOR_DIPS = 3;
        private static final float DIVIDER_HEIGHT = 0.5f;
        private static final int DIVIDER_DIPS = 1;

        private final Paint bottomBorderPaint = new Paint();
        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();
        private final int bottomBorderThickness;
        private final int indicatorThickness;
        /**
         * Black with alpha 0x20 out of 0xFF, used for all dividers until setDividerColors is
         * called.
         */
        private int[] dividerColors = {0x20000000};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this flag is cleared, so the indicator, border
            // and dividers would not be drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            bottomBorderThickness = (int) (BOTTOM_BORDER_DIPS * density);
            indicatorThickness = (int) (INDICATOR_DIPS * density);
            bottomBorderPaint.setColor(0x1A000000);
            indicatorPaint.setColor(ContextCompat.getColor(context, R.color.blu_gideon));
            dividerPaint.setStrokeWidth(DIVIDER_DIPS * density);
        }

        void setDividerColors(int... colors) {
            dividerColors = colors == null || colors.length == 0 ? new int[]{Color.TRANSPARENT} : colors;
            invalidate();
        }

        void onPagerPageChanged(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // A selectedPosition beyond the children draws no indicator, but the border still is
            // drawn.
            if (childCount > 0 && selectedPosition < childCount) {
                View selected = getChildAt(selectedPosition);
                float left = selected.getLeft();
                float right = selected.getRight();
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View next = getChildAt(selectedPosition + 1);
                    // The indicator is interpolated between the two tabs: offset 0.25 between a
                    // tab spanning 0 to 100 and the next spanning 100 to 250 gives left 25 and
                    // right 137.5.
                    left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                    right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                }
                canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
            }
            canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

            // Dividers are half the strip's height and centred, e.g. height 48 gives dividerHeight
            // 24 starting at 12.
            int dividerHeight = (int) (DIVIDER_HEIGHT * height);
            int top = (height - dividerHeight) / 2;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                // Colours are used in turn, so with two colours the dividers alternate; a divider
                // is drawn at the right edge of each tab but the last.
                dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, dividerPaint);
            }
        }
    }
}
