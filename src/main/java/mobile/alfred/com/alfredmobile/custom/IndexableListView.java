/*
 * Draws its own index bar and handles touches on it in place of the platform fast-scroll thumb.
 * setFastScrollEnabled switches the bar on, onSizeChanged places it, and draw paints it along with
 * a centred preview while a finger is on it. A touch inside the bar is claimed at ACTION_DOWN,
 * sectionAt maps it to a section and jumpToSection turns that section into a list position.
 * indexing and currentSection carry the gesture between events. Nothing is drawn or intercepted
 * unless the adapter yields at least one section.
 */
package mobile.alfred.com.alfredmobile.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * ListView with an alphabetical index down its right edge. With fast scrolling enabled the
 * sections of a SectionIndexer adapter are listed there; touching or dragging along the index
 * jumps to the adapter's position for that section and shows the section's letter large in the
 * middle of the list.
 */
public class IndexableListView extends ListView {

    private boolean indexEnabled;
    private Paint barPaint;
    private Paint indexPaint;
    private Paint previewPaint;
    private Paint previewTextPaint;
    /**
     * Set in onSizeChanged; until then the rect is empty, so contains() is false and no touch can
     * hit the bar.
     */
    private final RectF barRect = new RectF();
    /**
     * A value of -1 means no section is shown, which makes the first jumpToSection of a gesture
     * always select.
     */
    private int currentSection = -1;
    /**
     * True from a down inside the bar until the matching up or cancel. It routes moves to the
     * index and darkens the bar.
     */
    private boolean indexing;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows (or hides) the index bar in place of the platform's fast-scroll thumb. Also called
     * by the ListView constructor for android:fastScrollEnabled.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        // The platform thumb is always kept off; only indexEnabled records what the caller asked
        // for.
        super.setFastScrollEnabled(false);
        if (!enabled) {
            indexing = false;
            currentSection = -1;
        }
        invalidate();
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private void initPaints() {
        // All four paints are created together, so checking one tells whether setup has run.
        if (barPaint != null) {
            return;
        }
        float density = density();
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.BLACK);
        indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indexPaint.setColor(Color.WHITE);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes 12 and 50 follow the user's font-size setting, as sp units do.
        indexPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewPaint.setColor(Color.BLACK);
        previewPaint.setAlpha(96);
        previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(50 * getResources().getDisplayMetrics().scaledDensity);
        previewTextPaint.setStrokeWidth(density);
    }

    /** The adapter's section index, looked up behind the adapter a header or footer wraps it in. */
    private SectionIndexer indexer() {
        ListAdapter adapter = getAdapter();
        // With header or footer views added, getAdapter returns a wrapper that would hide the
        // SectionIndexer.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] sections() {
        SectionIndexer indexer = indexer();
        if (indexer != null) {
            Object[] sections = indexer.getSections();
            // An empty array counts as no index, so sectionAt never divides by zero sections.
            if (sections != null && sections.length > 0) {
                return sections;
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = density();
        float margin = 10 * density;
        float width = 20 * density;
        // Example: w=1080, h=1600 at density 3 gives a margin of 30 and a width of 60, so the bar
        // spans x 990 to 1050 and y 30 to 1570.
        barRect.set(w - margin - width, margin, w - margin, h - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = indexEnabled ? sections() : null;
        if (sections == null) {
            return;
        }
        initPaints();
        float density = density();
        // The bar is darker while a finger is on it.
        barPaint.setAlpha(indexing ? 128 : 64);
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);

        float sectionHeight = barRect.height() / sections.length;
        // Centres each label in its slot. Because ascent is negative, subtracting it turns the top
        // of the centred text box into a baseline. With 26 sections on that 1540 px bar, each slot
        // is about 59.2 px.
        float textOffset = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2f - indexPaint.ascent();
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(),
                    barRect.top + sectionHeight * i + textOffset, indexPaint);
        }

        if (indexing && currentSection >= 0 && currentSection < sections.length) {
            String letter = String.valueOf(sections[currentSection]);
            float size = 70 * density;
            float left = (getWidth() - size) / 2f;
            float top = (getHeight() - size) / 2f;
            RectF preview = new RectF(left, top, left + size, top + size);
            canvas.drawRoundRect(preview, 5 * density, 5 * density, previewPaint);
            float baseline = preview.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2f;
            canvas.drawText(letter, preview.centerX(), baseline, previewTextPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming a down inside the bar keeps the rows from receiving it and sends the rest of
        // the gesture to onTouchEvent.
        if (indexEnabled && sections() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && barRect.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = indexEnabled ? sections() : null;
        if (sections == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the bar leaves indexing false, so the moves that follow scroll
                // the list normally.
                if (barRect.contains(ev.getX(), ev.getY())) {
                    indexing = true;
                    jumpToSection(sectionAt(ev.getY(), sections.length));
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpToSection(sectionAt(ev.getY(), sections.length));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int sectionAt(float y, int count) {
        // Example: y=300 on that bar gives (300-30)/59.2 = 4.56, which truncates to section 4. A y
        // above or below the bar is clamped to 0 or count-1.
        int section = (int) ((y - barRect.top) / (barRect.height() / count));
        return Math.max(0, Math.min(count - 1, section));
    }

    private void jumpToSection(int section) {
        if (section != currentSection) {
            currentSection = section;
            // Indexer positions leave out header views, so the header count is added. indexer() is
            // not null here because both callers found sections first.
            setSelection(getHeaderViewsCount() + indexer().getPositionForSection(section));
        }
        // Runs even when the section is unchanged, so the bar and preview are redrawn on every
        // move.
        invalidate();
    }
}
