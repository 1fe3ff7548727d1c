/*
 * Swaps MapView's lifecycle for empty methods and answers getMapAsync with a GoogleMap built on a
 * dynamic proxy, so tests can read back what the app drew. Each call on the map's delegate goes
 * through recorder's handler, which appends the method name and arguments to the shared static
 * CALLS list. Delegates handed back by those calls record nothing. The callback is posted to the
 * main looper, so onMapReady runs only when a test idles that looper, after which call finds a
 * recorded entry by name. Nothing in this class clears CALLS.
 */
package mobile.alfred.com;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps renderer under Robolectric (Google Play services can't run here): a
 * MapView hands its OnMapReadyCallback a GoogleMap whose delegate records every call the app makes
 * on it (addMarker, animateCamera, addPolyline ...) with its arguments.
 */
@Implements(MapView.class)
public class MapViewShadow extends org.robolectric.shadows.ShadowViewGroup {

    /** The calls the app made on its maps: "addMarker", then its arguments. */
    public static final List<Object[]> CALLS = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Empty, so the real MapView lifecycle never runs under the test.
     */
    @Implementation
    protected void onCreate(Bundle state) {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onDestroy() {
    }

    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        // This proxy records nothing; only calls on the map's own delegate reach CALLS.
        CameraUpdateFactory.zza(recorder(ICameraUpdateFactoryDelegate.class, false));
        final GoogleMap map = new GoogleMap(recorder(IGoogleMapDelegate.class, true));
        // Posting instead of calling directly means onMapReady waits until the main looper is
        // idled, after getMapAsync has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The first recorded call of that name, or null. */
    public static Object[] call(String name) {
        // Iterating a synchronized list must hold its lock, or a concurrent add can throw
        // ConcurrentModificationException.
        synchronized (CALLS) {
            for (Object[] c : CALLS) {
                // For addMarker(opts) the entry is {"addMarker", opts}, returned whole, so
                // arguments start at index 1.
                if (c[0].equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, final boolean record) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Object methods get identity equals and hashCode and a fixed toString, and are
                // never recorded.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map";
                }
                if (record) {
                    // One slot more than the argument count; args is null for no-argument methods,
                    // which gives a one-element entry.
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    CALLS.add(call);
                }
                // A primitive return type needs a boxed false or zero, since a proxy returning
                // null there throws NullPointerException.
                Class<?> r = method.getReturnType();
                if (r == boolean.class) {
                    return false;
                } else if (r == int.class || r == long.class || r == float.class || r == double.class) {
                    return r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : (Object) 0d;
                } else if (r.isInterface() && r != android.os.IBinder.class) {
                    // markers, polylines, camera updates ...: delegates that record nothing
                    return recorder(r, false);
                }
                // IBinder, classes and arrays come back null.
                return null;
            }
        });
    }
}
