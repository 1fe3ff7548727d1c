/*
 * Builds four API clients (device, video surveillance, Gideon, payment) from the config that an
 * EncryptedConfigLoader returns. Each method follows the same recipe: load the HttpConfig, then
 * give the client's builder a new Android transport, a JSON factory and the result of
 * Constants.setHttpTimeout for that config. It then takes the root URL from that same config and
 * adds a request initializer that disables GZip on request content. The methods share no state and
 * can be called in any order.
 */
package mobile.alfred.com.alfredmobile.util.controllers;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.constants.Constants;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import unnamed.DeviceController;
import unnamed.GideonController;
import unnamed.HttpConfig;
import unnamed.PaymentController;
import unnamed.VideoSurveillanceClient;

/**
 * Factory for the API controllers. Every call loads the config again and builds a new transport,
 * so callers get independent clients. All four point at the same root URL, the backend_url of the
 * loaded config.
 */
public class Controllers {

    public static DeviceController getDeviceController(EncryptedConfigLoader configLoader) {
        // One loadConfig result feeds both the timeout setting and the root URL, so the two always
        // come from the same read; nothing is cached between calls.
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new DeviceController
                .DeviceControllerBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), Constants.setHttpTimeout(httpTimeout))
                .withRootUrl(httpTimeout.getRootUrl())
                .withGlobalParameter("YOUR_APP_ID")
                .withRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> httpRequest) {
                        // The initializer runs on every request this client builds, so none of its
                        // requests sends a GZip-compressed body.
                        httpRequest.setDisableGZipContent(true);
                    }
                })
                .build();
    }

    /**
     * Same recipe as the device controller, but with different builder setter names; the string
     * passed there as a global parameter is the application name here.
     */
    public static VideoSurveillanceClient getVideoSurveillanceController(EncryptedConfigLoader configLoader) {
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new VideoSurveillanceClient
                .Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(httpTimeout.getRootUrl())
                .setApplicationName("YOUR_APP_ID")
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> httpRequest) {
                        httpRequest.setDisableGZipContent(true);
                    }
                })
                .build();
    }

    /**
     * Same recipe again, with setRequestInitializer taking the GZip initializer.
     */
    public static GideonController getGideonController(EncryptedConfigLoader configLoader) {
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new GideonController.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(httpTimeout.getRootUrl())
                .setApplicationName("YOUR_APP_ID")
                .setRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> httpRequest) {
                        httpRequest.setDisableGZipContent(true);
                    }
                })
                .build();
    }

    /**
     * Same recipe; this builder takes the initializer through setClientRequestInitializer.
     */
    public static PaymentController getPaymentController(EncryptedConfigLoader configLoader){
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new PaymentController.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(httpTimeout.getRootUrl())
                .setApplicationName("YOUR_APP_ID")
                .setClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> httpRequest) {
                        httpRequest.setDisableGZipContent(true);
                    }
                })
                .build();
    }

}
