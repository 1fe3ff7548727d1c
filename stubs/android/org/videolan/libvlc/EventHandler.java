/* Stand-in for LibVLC 1.x's EventHandler (org.videolan.libvlc, in the form the app calls): the
 * shared list of Handlers told of player events. Each event is a Message whose data Bundle holds
 * the event code under "event" (e.g. 265 end reached, 266 error). */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    public static final int MediaPlayerOpening = 0x102;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static EventHandler instance;
    private final List<Handler> handlers = new ArrayList<>();

    private EventHandler() {
    }

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Sends the event to every handler. */
    synchronized void callback(int event) {
        for (Handler h : handlers) {
            Message msg = Message.obtain(h);
            Bundle data = new Bundle();
            data.putInt("event", event);
            msg.setData(data);
            h.sendMessage(msg);
        }
    }
}
