package mobile.alfred.com.alfredmobile.util.controllers;

import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.constants.Constants;

import unnamed.ApiRequest;
import unnamed.ApiRequestInitializer;
import unnamed.DeviceController;
import unnamed.GideonController;
import unnamed.HttpConfig;
import unnamed.HttpTransports;
import unnamed.JsonCodec;
import unnamed.PaymentController;
import unnamed.VideoSurveillanceClient;

/**
 * Factory for the API controllers. Every call loads the config again and builds a new transport,
 * so callers get independent clients. All four point at the same root URL.
 */
public class Controllers {

    private static final String ROOT_URL = "https://5-dot-backend.example/_ah/api/";

    /**
     * Builds a device controller using the loaded config, passed through Constants.setHttpTimeout,
     * as its request settings.
     */
    public static DeviceController getDeviceController(EncryptedConfigLoader configLoader) {
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new DeviceController
                .DeviceControllerBuilder(HttpTransports.newTransport(), new JsonCodec(), Constants.setHttpTimeout(httpTimeout))
                .withRootUrl(ROOT_URL)
                .withGlobalParameter("YOUR_APP_ID")
                .withRequestInitializer(new ApiRequestInitializer() {
                    @Override
                    public void initialize(ApiRequest<?> httpRequest) {
                        // Runs on every request, so compression stays off for all calls made
                        // through this controller.
                        httpRequest.setCompressionDisabled(true);
                    }
                })
                .build();
    }

    /**
     * Same setup as the device controller, with the same root URL and the same per-request
     * compression setting.
     */
    public static VideoSurveillanceClient getVideoSurveillanceController(EncryptedConfigLoader configLoader) {
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new VideoSurveillanceClient
                .Builder(HttpTransports.newTransport(), new JsonCodec(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(ROOT_URL)
                .setApplicationName("YOUR_APP_ID")
                .setRequestInitializer(new ApiRequestInitializer() {
                    @Override
                    public void initialize(ApiRequest<?> httpRequest) {
                        httpRequest.setCompressionDisabled(true);
                    }
                })
                .build();
    }

    /**
     * Same shared setup as the other controllers; only the builder type differs.
     */
    public static GideonController getGideonController(EncryptedConfigLoader configLoader) {
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new GideonController.Builder(HttpTransports.newTransport(), new JsonCodec(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(ROOT_URL)
                .setApplicationName("YOUR_APP_ID")
                .setRequestInitializer(new ApiRequestInitializer() {
                    @Override
                    public void initialize(ApiRequest<?> httpRequest) {
                        httpRequest.setCompressionDisabled(true);
                    }
                })
                .build();
    }

    /**
     * Same shared setup again. A change to the root URL or the request initializer must be kept in
     * step across all four factories.
     */
    public static PaymentController getPaymentController(EncryptedConfigLoader configLoader){
        HttpConfig httpTimeout = configLoader.loadConfig();
        return new PaymentController.Builder(HttpTransports.newTransport(), new JsonCodec(), Constants.setHttpTimeout(httpTimeout))
                .setRootUrl(ROOT_URL)
                .setApplicationName("YOUR_APP_ID")
                .setRequestInitializer(new ApiRequestInitializer() {
                    @Override
                    public void initialize(ApiRequest<?> httpRequest) {
                        httpRequest.setCompressionDisabled(true);
                    }
                })
                .build();
    }

}
