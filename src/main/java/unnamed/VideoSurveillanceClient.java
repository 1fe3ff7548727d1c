package unnamed;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for videosurveillance (v1).
 * <p>
 * Use {@link Builder} to create instances of this client.
 * </p>
 */
public class VideoSurveillanceClient extends AbstractGoogleJsonClient {

    static {
        // Runs once when the class loads and throws IllegalArgumentException unless
        // google-api-client is 1.x with minor version 15 or higher, so a 2.x library is rejected
        // as well.
        Preconditions.checkArgument(
                GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.23.0 of the videosurveillanceController library.", GoogleUtils.VERSION);
    }

    /**
     * The service host.
     */
    public static final String DEFAULT_ROOT_URL = "https://videosurveillance-api.example/_ah/api/";

    /**
     * The service base path. Default is "videosurveillanceController/v1/videosurveillance/".
     */
    public static final String DEFAULT_SERVICE_PATH = "videosurveillanceController/v1/videosurveillance/";

    /**
     * @param builder builder
     */
    VideoSurveillanceClient(Builder builder) {
        super(builder);
    }

    /**
     * Runs whenever a request is created by the factory methods below. Any client request
     * initializer set on the Builder is applied here before the caller can execute the request.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) {
        try {
            super.initialize(httpClientRequest);
        } catch (IOException e) {
            // Only the request initializer runs here; it sets options and does no I/O.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Create a request for the "deletevideo" method.
     *
     * @param videoId  id of the video to delete
     * @param cameraId id of the camera the video belongs to
     * @return the request
     */
    public DeleteVideoRequest deleteVideo(String videoId, String cameraId) {
        // Every factory method first constructs the request and then initializes it. A request
        // built without initialize() would skip the builder's request initializer.
        DeleteVideoRequest result = new DeleteVideoRequest(videoId, cameraId);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "getclip" method.
     *
     * @param cameraId id of the camera
     * @return the request
     */
    public GetClipRequest getClip(String cameraId) {
        GetClipRequest result = new GetClipRequest(cameraId);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "startrecord" method.
     *
     * @param cameraId id of the camera
     * @return the request
     */
    public StartRecordRequest startRecord(String cameraId) {
        StartRecordRequest result = new StartRecordRequest(cameraId);
        initialize(result);
        return result;
    }

    /**
     * Create a request for the "stoprecord" method.
     *
     * @param cameraId id of the camera
     * @return the request
     */
    public StopRecordRequest stopRecord(String cameraId) {
        StopRecordRequest result = new StopRecordRequest(cameraId);
        initialize(result);
        return result;
    }

    /**
     * Builder for {@link VideoSurveillanceClient}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport              HTTP transport
         * @param jsonFactory            JSON factory
         * @param httpRequestInitializer HTTP request initializer or {@code null} for none
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                       HttpRequestInitializer httpRequestInitializer) {
            // The final false is the legacy data-wrapping flag, so JSON bodies are not wrapped in
            // a "data" envelope.
            super(
                    transport,
                    jsonFactory,
                    DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH,
                    httpRequestInitializer,
                    false);
            setBatchPath("batch");
        }

        /**
         * Builds a new instance of {@link VideoSurveillanceClient} with the values given for the
         * builder.
         *
         * @return {@link VideoSurveillanceClient}
         */
        @Override
        public VideoSurveillanceClient build() {
            return new VideoSurveillanceClient(this);
        }

        /**
         * This setter and the ones after it only narrow the return type, so chained calls keep
         * returning this Builder.
         */
        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setBatchPath(String batchPath) {
            return (Builder) super.setBatchPath(batchPath);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        /**
         * Set the request initializer that is invoked for every request created by
         * {@link VideoSurveillanceClient}.
         */
        @Override
        public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer
                           videosurveillanceRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(videosurveillanceRequestInitializer);
        }
    }

    /**
     * Request for the "deletevideo" method (POST).
     */
    public class DeleteVideoRequest extends VideoSurveillanceRequest<VideoSurveillanceResponse> {

        private static final String REST_PATH = "deletevideo";

        /**
         * @param videoId  id of the video to delete
         * @param cameraId id of the camera the video belongs to
         */
        protected DeleteVideoRequest(String videoId, String cameraId) {
            // The REST path is appended to the root URL and service path, for example
            // .../_ah/api/videosurveillanceController/v1/videosurveillance/deletevideo. A null
            // content means the request carries no body.
            super(VideoSurveillanceClient.this, "POST", REST_PATH, null, VideoSurveillanceResponse.class);
            // Null ids fail here with NullPointerException, before any request is sent.
            this.videoId = Preconditions.checkNotNull(videoId, "Required parameter videoId must be specified.");
            this.cameraId = Preconditions.checkNotNull(cameraId, "Required parameter cameraId must be specified.");
        }

        @Override
        public DeleteVideoRequest set(String parameterName, Object value) {
            return (DeleteVideoRequest) super.set(parameterName, value);
        }

        /**
         * JSON names are snake_case, while the Java fields are camelCase.
         */
        @Key(value = "video_id")
        private String videoId;

        @Key(value = "camera_id")
        private String cameraId;
    }

    /**
     * Request for the "getclip" method (GET).
     */
    public class GetClipRequest extends VideoSurveillanceRequest<VideoSurveillanceResponse> {

        private static final String REST_PATH = "getclip";

        /**
         * @param cameraId id of the camera
         */
        protected GetClipRequest(String cameraId) {
            // This is the only shown request sent with GET; the other three use POST with the same
            // null content.
            super(VideoSurveillanceClient.this, "GET", REST_PATH, null, VideoSurveillanceResponse.class);
            // Like the other requests, a null camera id throws NullPointerException at
            // construction time.
            this.cameraId = Preconditions.checkNotNull(cameraId, "Required parameter cameraId must be specified.");
        }

        @Override
        public GetClipRequest set(String parameterName, Object value) {
            return (GetClipRequest) super.set(parameterName, value);
        }


        /**
         * Id of the camera.
         */
        @Key(value = "camera_id")
        private String cameraId;

    }

    /**
     * Request for the "startrecord" method (POST).
     */
    public class StartRecordRequest extends VideoSurveillanceRequest<VideoSurveillanceResponse> {

        private static final String REST_PATH = "startrecord";

        /**
         * @param cameraId id of the camera
         */
        protected StartRecordRequest(String cameraId) {
            super(VideoSurveillanceClient.this, "POST", REST_PATH, null, VideoSurveillanceResponse.class);
            this.cameraId = Preconditions.checkNotNull(cameraId, "Required parameter cameraId must be specified.");
        }

        @Override
        public StartRecordRequest set(String parameterName, Object value) {
            return (StartRecordRequest) super.set(parameterName, value);
        }


        /**
         * Id of the camera.
         */
        @Key(value = "camera_id")
        private String cameraId;

    }

    /**
     * Request for the "stoprecord" method (POST).
     */
    public class StopRecordRequest extends VideoSurveillanceRequest<VideoSurveillanceResponse> {

        private static final String REST_PATH = "stoprecord";

        /**
         * @param cameraId id of the camera
         */
        protected StopRecordRequest(String cameraId) {
            super(VideoSurveillanceClient.this, "POST", REST_PATH, null, VideoSurveillanceResponse.class);
            this.cameraId = Preconditions.checkNotNull(cameraId, "Required parameter cameraId must be specified.");
        }

        @Override
        public StopRecordRequest set(String parameterName, Object value) {
            return (StopRecordRequest) super.set(parameterName, value);
        }


        /**
         * Id of the camera.
         */
        @Key(value = "camera_id")
        private String cameraId;

    }

}
