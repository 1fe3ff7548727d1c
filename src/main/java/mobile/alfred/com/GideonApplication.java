package mobile.alfred.com;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import mobile.alfred.com.alfredmobile.localapi.belkinwemo.wemosdk.com.belkin.wemo.localsdk.WeMoSDKContext;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;

/**
 * The application object, made by Android from the manifest before any screen, service or
 * receiver. It holds the one Container every screen reads the stored user and home from, the
 * analytics tracker, and the objects handed from one screen to the next.
 */
public class GideonApplication extends Application {

    private static final String TAG = "GideonApplication";

    private Container container;
    private Tracker tracker;

    /**
     * The trick handed to the next screen. It is stored by setSelectedTrick, setTrick,
     * setTrickToEdit and setSelectedItem, and read by getSharedObject, getCurrentObject and
     * getSelectedItem, so whichever name a screen stores it under, the next screen finds it.
     */
    private Object selectedItem;

    /**
     * The template chosen in the template list, read by the template detail screen.
     */
    private Object selectedTemplate;

    private WeMoSDKContext wemoContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Container reads and writes the "container" preferences file, so the user and home
        // stored by an earlier run are there from the first screen on.
        container = new Container(this);
        tracker = new Tracker(this);
        // Login and sign-up screens inflate the Facebook login button, which needs the SDK set up.
        // As with the SDK's own start-up provider, a missing app id (manifest meta-data
        // com.facebook.sdk.ApplicationId) leaves Facebook login off instead of stopping the app.
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (FacebookException e) {
            Log.w(TAG, "Facebook SDK not initialized: " + e.getMessage());
        }
        // Firebase instance id and messaging read this application through FirebaseApp.
        FirebaseApp.initializeApp(this);
        Log.d(TAG, "application created");
    }

    public Container getContainer() {
        return container;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setSelectedTrick(Object trick) {
        selectedItem = trick;
    }

    public void setTrick(Object trick) {
        selectedItem = trick;
    }

    public void setTrickToEdit(Object trick) {
        selectedItem = trick;
    }

    public void setSelectedItem(Object item) {
        selectedItem = item;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public Object getSharedObject() {
        return selectedItem;
    }

    public Object getCurrentObject() {
        return selectedItem;
    }

    public void setSelectedTemplate(Object template) {
        selectedTemplate = template;
    }

    public Object getTrickTemplate() {
        return selectedTemplate;
    }

    /**
     * One WeMo context is shared by the screens that talk to WeMo devices on the local network.
     * It is made on first use and kept until it is released.
     */
    public WeMoSDKContext getWemoContext(Context context) {
        if (wemoContext == null) {
            wemoContext = new WeMoSDKContext(context.getApplicationContext());
        }
        return wemoContext;
    }

    /**
     * Stops the given context; the next getWemoContext makes a new one.
     */
    public void releaseWemoContext(WeMoSDKContext context) {
        if (context == null) {
            return;
        }
        context.stop();
        if (context == wemoContext) {
            wemoContext = null;
        }
    }
}
