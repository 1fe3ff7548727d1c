/* Stand-in for LibVLC's LibVLC (org.videolan.libvlc, in the form the app calls; no registry serves
 * a build that runs here): the engine instance the media and players are made on. It keeps its
 * options and its hardware-acceleration error handler; it has no native decoder. */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    public interface HardwareAccelerationError {
        void eventHardwareAccelerationError();
    }

    private final List<String> options;
    private HardwareAccelerationError hardwareAccelerationError;
    private boolean released;

    public LibVLC(ArrayList<String> options) {
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOnHardwareAccelerationError(HardwareAccelerationError error) {
        this.hardwareAccelerationError = error;
    }

    HardwareAccelerationError getHardwareAccelerationError() {
        return hardwareAccelerationError;
    }

    public void release() {
        released = true;
        hardwareAccelerationError = null;
    }

    public boolean isReleased() {
        return released;
    }
}
