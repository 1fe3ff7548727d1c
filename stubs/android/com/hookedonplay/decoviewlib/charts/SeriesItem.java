/* Stand-in for DecoView's SeriesItem (not served by any registry): one arc of a DecoView, with its
 * colours, width, value range and current position, and the listeners told of its progress. */
package com.hookedonplay.decoviewlib.charts;

import java.util.ArrayList;
import java.util.List;

public class SeriesItem {

    public interface SeriesItemListener {
        /** percentComplete of the running move, and the value the arc is at now. */
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        /** Share of the arc shown while it fades in or out. */
        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int color;
    private final int colorSecondary;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final boolean initialVisibility;
    private final float lineWidth;
    private final boolean capRounded;
    private final boolean spinClockwise;
    private final List<SeriesItemListener> listeners = new ArrayList<>();

    private SeriesItem(Builder b) {
        color = b.color;
        colorSecondary = b.colorSecondary;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        initialVisibility = b.initialVisibility;
        lineWidth = b.lineWidth;
        capRounded = b.capRounded;
        spinClockwise = b.spinClockwise;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        listeners.add(listener);
    }

    public List<SeriesItemListener> getListeners() {
        return listeners;
    }

    public int getColor() {
        return color;
    }

    public int getSecondaryColor() {
        return colorSecondary;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    public boolean getInitialVisibility() {
        return initialVisibility;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean getCapRounded() {
        return capRounded;
    }

    public boolean getSpinClockwise() {
        return spinClockwise;
    }

    public static class Builder {
        private final int color;
        private final int colorSecondary;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private boolean initialVisibility = true;
        private float lineWidth = 30f;
        private boolean capRounded = true;
        private boolean spinClockwise = true;

        public Builder(int color) {
            this(color, color);
        }

        /** The arc runs from color at its start to colorSecondary at its end. */
        public Builder(int color, int colorSecondary) {
            this.color = color;
            this.colorSecondary = colorSecondary;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            if (minValue >= maxValue) {
                throw new IllegalArgumentException("minValue must be less than maxValue");
            }
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        /** false keeps the arc hidden until an EVENT_SHOW shows it. */
        public Builder setInitialVisibility(boolean visible) {
            this.initialVisibility = visible;
            return this;
        }

        /** Width of the arc in pixels. */
        public Builder setLineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public Builder setCapRounded(boolean rounded) {
            this.capRounded = rounded;
            return this;
        }

        public Builder setSpinClockwise(boolean clockwise) {
            this.spinClockwise = clockwise;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
