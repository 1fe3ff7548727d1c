/* Stand-in for DecoView's DecoEvent (not served by any registry): a timed change of a DecoView:
 * show its arcs, or move one arc to a new value, after a delay and over a duration. */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {

    public enum EventType {
        EVENT_MOVE, EVENT_SHOW, EVENT_HIDE
    }

    private final EventType type;
    private final boolean show;
    private final float endPosition;
    private final int index;
    private final long delay;
    private final long duration;

    private DecoEvent(Builder b) {
        type = b.type;
        show = b.show;
        endPosition = b.endPosition;
        index = b.index;
        delay = b.delay;
        duration = b.duration;
    }

    public EventType getEventType() {
        return type;
    }

    public boolean getShow() {
        return show;
    }

    public float getEndPosition() {
        return endPosition;
    }

    /** The series the event acts on; -1 for all of them. */
    public int getIndex() {
        return index;
    }

    public long getDelay() {
        return delay;
    }

    /** Duration in ms, or -1 for the view's default. */
    public long getDuration() {
        return duration;
    }

    public static class Builder {
        private final EventType type;
        private final boolean show;
        private final float endPosition;
        private int index = -1;
        private long delay = 0L;
        private long duration = -1L;

        /** EVENT_SHOW with show true fades the arcs in; with false, or EVENT_HIDE, out. */
        public Builder(EventType type, boolean show) {
            this.type = type;
            this.show = show;
            this.endPosition = 0f;
        }

        /** Moves a series to endPosition. */
        public Builder(float endPosition) {
            this.type = EventType.EVENT_MOVE;
            this.show = true;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
