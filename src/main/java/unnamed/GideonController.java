/*
 * Builds typed HTTP requests for a JSON web service on top of the Google API client library. A
 * caller creates a Builder with a transport, a JSON factory and an optional HTTP initializer,
 * adjusts it through the with* methods or the overridden setters, and calls build to get a
 * GideonController. Each public factory method on the controller constructs one inner request
 * object, which null-checks any required arguments and records its HTTP method, relative path and
 * optional JSON body. The factory method then runs the shared request initializer over that object
 * before returning it. The caller executes the request; its @Key fields travel as query parameters
 * and the reply is parsed into an OperationResult.
 */
package unnamed;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Extends the library's JSON client so that all requests created here share one transport, JSON
 * factory, root URL, service path and request initializer, all taken from the Builder passed to
 * the constructor.
 */
public class GideonController extends AbstractGoogleJsonClient {
    // Requires google-api-client 1.15 or newer
    static {
        // Runs once, when the class loads. If the check fails, the IllegalArgumentException
        // escapes the static initializer and the JVM reports it as an ExceptionInInitializerError,
        // so the class cannot be used at all. The major version must be exactly 1 and the minor
        // version at least 15: library 1.14 fails, 1.15 and 1.30 pass, and 2.0 fails even though
        // it is newer.
        Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.23.0 of the gideonController library.", GoogleUtils.VERSION);
    }

    /**
     * Package-private, so outside code gets an instance only through Builder.build. The base
     * constructor reads its transport, JSON factory, URLs and initializers from the builder at
     * this point.
     */
    GideonController(Builder builder) {
        super(builder);
    }

    /**
     * The base initialize is declared to throw IOException, which would force a throws clause onto
     * every factory method below. Rethrowing it as an unchecked IllegalStateException that keeps
     * the original as its cause lets the factory methods stay free of checked exceptions.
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
     * Construct first, then initialize: the constructor's null check rejects a bad userId before
     * the shared initializer ever sees the request. The LinkedAccount becomes the JSON body, and
     * userId goes into the query string.
     */
    public AccountAddRequest accountAdd(String userId, LinkedAccount content) {
        AccountAddRequest result = new AccountAddRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * All four arguments are Strings that are stored by name, not by type. Swapping homeId and
     * userId therefore compiles cleanly but sends the wrong values. A null in any of them throws
     * NullPointerException inside the constructor, and initialize is never reached.
     */
    public HomeAddUserRequest homeAddUser(String homeId, String role, String userId, String adminId) {
        HomeAddUserRequest result = new HomeAddUserRequest(homeId, role, userId, adminId);
        initialize(result);
        return result;
    }

    /**
     * Builds a GET with no body. homeId, phrase and userId all go into the query string, so the
     * phrase is URL-encoded by the library rather than written out as JSON.
     */
    public AnswerQueryRequest answerQuery(String homeId, String phrase, String userId) {
        AnswerQueryRequest result = new AnswerQueryRequest(homeId, phrase, userId);
        initialize(result);
        return result;
    }

    /**
     * A single-argument POST with no body. For example, guestDecline("n7") produces a request
     * whose query holds notification_id=n7.
     */
    public GuestDeclineRequest guestDecline(String notificationId) {
        GuestDeclineRequest result = new GuestDeclineRequest(notificationId);
        initialize(result);
        return result;
    }

    /**
     * A POST carrying only homeId and userId as query values. Both must be non-null, and an empty
     * string passes the check unchanged.
     */
    public HomeEnabledRequest homeEnabled(String homeId, String userId) {
        HomeEnabledRequest result = new HomeEnabledRequest(homeId, userId);
        initialize(result);
        return result;
    }

    /**
     * A GET keyed by an email address, sent as user_email. Only null is rejected; a malformed
     * address is sent exactly as given.
     */
    public GuestGetAllRequest guestGetAll(String userEmail) {
        GuestGetAllRequest result = new GuestGetAllRequest(userEmail);
        initialize(result);
        return result;
    }

    /**
     * Paired with homeGetAllWithoutUser: both take the same single userId and differ only in the
     * path their request targets.
     */
    public HomeGetAllWithUserRequest homeGetAllWithUser(String userId) {
        HomeGetAllWithUserRequest result = new HomeGetAllWithUserRequest(userId);
        initialize(result);
        return result;
    }

    /**
     * Same input as homeGetAllWithUser; only the request path differs, so picking the wrong
     * factory changes which server operation runs, not the parameters.
     */
    public HomeGetAllWithoutUserRequest homeGetAllWithoutUser(String userId) {
        HomeGetAllWithoutUserRequest result = new HomeGetAllWithoutUserRequest(userId);
        initialize(result);
        return result;
    }

    /**
     * page is a boxed Integer, so null compiles but is rejected in the constructor. A value of 3
     * is sent as page=3, and the library puts no lower or upper bound on it.
     */
    public TrickTemplatePageRequest trickTemplatePage(Integer page) {
        TrickTemplatePageRequest result = new TrickTemplatePageRequest(page);
        initialize(result);
        return result;
    }

    /**
     * A GET taking only homeId, which is sent as home_id.
     */
    public HomeGetAllUserFromHomeRequest homeGetAllUserFromHome(String homeId) {
        HomeGetAllUserFromHomeRequest result = new HomeGetAllUserFromHomeRequest(homeId);
        initialize(result);
        return result;
    }

    /**
     * The argument order is type first, then accountId. Both are Strings, so reversing them goes
     * unnoticed by the compiler.
     */
    public AccountTypeGetDevicesRequest accountTypeGetDevices(String type, String accountId) {
        AccountTypeGetDevicesRequest result = new AccountTypeGetDevicesRequest(type, accountId);
        initialize(result);
        return result;
    }

    /**
     * A GET keyed by homeId alone, which is sent as home_id.
     */
    public LogEventLastRequest logEventLast(String homeId) {
        LogEventLastRequest result = new LogEventLastRequest(homeId);
        initialize(result);
        return result;
    }

    /**
     * The conversation id and page number both go into the query string, for example
     * conversation_id=c1 and page=0. Neither argument may be null.
     */
    public ConversationAlexaMessageRequest conversationAlexaMessage(String conversationId, Integer page) {
        ConversationAlexaMessageRequest result = new ConversationAlexaMessageRequest(conversationId, page);
        initialize(result);
        return result;
    }

    /**
     * Unlike the two conversation factories on either side, this one is keyed by userId rather
     * than by a conversation id; page follows the same null rule.
     */
    public ConversationBotMessageRequest conversationBotMessage(String userId, Integer page) {
        ConversationBotMessageRequest result = new ConversationBotMessageRequest(userId, page);
        initialize(result);
        return result;
    }

    /**
     * Mirrors conversationAlexaMessage, with the same conversation_id and page query values, but
     * builds a request for a different path.
     */
    public ConversationGoogleHomeMessageRequest conversationGoogleHomeMessage(String conversationId, Integer page) {
        ConversationGoogleHomeMessageRequest result = new ConversationGoogleHomeMessageRequest(conversationId, page);
        initialize(result);
        return result;
    }

    /**
     * A GET with email as the only query value. Because it is a GET, the address appears in the
     * request URL.
     */
    public UserAuthRequest userAuth(String email) {
        UserAuthRequest result = new UserAuthRequest(email);
        initialize(result);
        return result;
    }

    /**
     * A GET keyed by trickId, sent as trick_id.
     */
    public TrickGetRequest trickGet(String trickId) {
        TrickGetRequest result = new TrickGetRequest(trickId);
        initialize(result);
        return result;
    }

    /**
     * Takes no arguments, yet initialize is still called so that settings from the shared
     * GoogleClientRequestInitializer apply here as they do on the other requests.
     */
    public TrickTemplateTagsRequest trickTemplateTags() {
        TrickTemplateTagsRequest result = new TrickTemplateTagsRequest();
        initialize(result);
        return result;
    }

    /**
     * The homeId and userId go into the query as home_id and user_id. The argument order is home
     * first, user second.
     */
    public UserGetHomeDataRequest userGetHomeData(String homeId, String userId) {
        UserGetHomeDataRequest result = new UserGetHomeDataRequest(homeId, userId);
        initialize(result);
        return result;
    }

    /**
     * The five String arguments are homeId, brand, pswProprietaryAccount, userId and
     * emailProprietaryAccount, in that order. The order differs from the field declarations in the
     * request class, so match callers against this signature. All five travel as query values.
     */
    public AccountInsertCredentialsRequest accountInsertCredentials(String homeId, String brand, String pswProprietaryAccount, String userId, String emailProprietaryAccount) {
        AccountInsertCredentialsRequest result = new AccountInsertCredentialsRequest(homeId, brand, pswProprietaryAccount, userId, emailProprietaryAccount);
        initialize(result);
        return result;
    }

    /**
     * The first parameter is spelled homeid and is sent under that exact lower-case name, unlike
     * the home_id used elsewhere. The RuleBundle becomes the JSON body.
     */
    public DeviceInsertListRequest deviceInsertList(String homeid, String userId, RuleBundle content) {
        DeviceInsertListRequest result = new DeviceInsertListRequest(homeid, userId, content);
        initialize(result);
        return result;
    }

    /**
     * Only the Home body is sent; there is no query value. This factory and its request class do
     * not check content for null.
     */
    public HomeInsertRequest homeInsert(Home content) {
        HomeInsertRequest result = new HomeInsertRequest(content);
        initialize(result);
        return result;
    }

    /**
     * Sends the DeviceEvent as the JSON body, with no query values; content is not null-checked
     * here.
     */
    public LogEventInsertRequest logEventInsert(DeviceEvent content) {
        LogEventInsertRequest result = new LogEventInsertRequest(content);
        initialize(result);
        return result;
    }

    /**
     * The DeviceGroup goes in the body and userId in the query. Only userId is null-checked.
     */
    public RoomInsertRequest roomInsert(String userId, DeviceGroup content) {
        RoomInsertRequest result = new RoomInsertRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the Trick as the body and userId as user_id. The request's path is written without the
     * gideonController/v1/ prefix that most other requests here carry.
     */
    public TrickInsertRequest trickInsert(String userId, Trick content) {
        TrickInsertRequest result = new TrickInsertRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the User object as the body with no query values and no null check on content.
     */
    public UserInsertRequest userInsert(User content) {
        UserInsertRequest result = new UserInsertRequest(content);
        initialize(result);
        return result;
    }

    /**
     * The argument order is hash, email, uuid. All three are Strings and are sent as query values
     * of the same names.
     */
    public UserLoginRequest userLogin(String hash, String email, String uuid) {
        UserLoginRequest result = new UserLoginRequest(hash, email, uuid);
        initialize(result);
        return result;
    }

    /**
     * Takes the same email and uuid as userLogin but no hash, and builds a request for its own
     * path.
     */
    public UserLoginFbRequest userLoginFb(String email, String uuid) {
        UserLoginFbRequest result = new UserLoginFbRequest(email, uuid);
        initialize(result);
        return result;
    }

    /**
     * No arguments and no body; the GET is built and initialized like the others.
     */
    public UserNeedToUpdateAppRequest userNeedToUpdateApp() {
        UserNeedToUpdateAppRequest result = new UserNeedToUpdateAppRequest();
        initialize(result);
        return result;
    }

    /**
     * The order is userId, then accountId; they are sent as user_id and account_id.
     */
    public AccountRemoveRequest accountRemove(String userId, String accountId) {
        AccountRemoveRequest result = new AccountRemoveRequest(userId, accountId);
        initialize(result);
        return result;
    }

    /**
     * The order is userId, then deviceId; they are sent as user_id and device_id.
     */
    public DeviceRemoveRequest deviceRemove(String userId, String deviceId) {
        DeviceRemoveRequest result = new DeviceRemoveRequest(userId, deviceId);
        initialize(result);
        return result;
    }

    /**
     * The order is homeId, hash, userId. All three are required, and the hash is sent as a query
     * value named hash.
     */
    public HomeRemoveRequest homeRemove(String homeId, String hash, String userId) {
        HomeRemoveRequest result = new HomeRemoveRequest(homeId, hash, userId);
        initialize(result);
        return result;
    }

    /**
     * Note that roomId comes before userId here, the reverse of the order in accountRemove and
     * deviceRemove.
     */
    public RoomRemoveRequest roomRemove(String roomId, String userId) {
        RoomRemoveRequest result = new RoomRemoveRequest(roomId, userId);
        initialize(result);
        return result;
    }

    /**
     * The order is userId, then trickId, and the request targets a path without the
     * gideonController/v1/ prefix.
     */
    public TrickRemoveRequest trickRemove(String userId, String trickId) {
        TrickRemoveRequest result = new TrickRemoveRequest(userId, trickId);
        initialize(result);
        return result;
    }

    /**
     * The hash comes first and userId second; both are required query values.
     */
    public UserRemoveRequest userRemove(String hash, String userId) {
        UserRemoveRequest result = new UserRemoveRequest(hash, userId);
        initialize(result);
        return result;
    }

    /**
     * The order is homeId, userId, adminId. Three same-typed Strings make a silent swap possible.
     */
    public UserRemoveFromHomeRequest userRemoveFromHome(String homeId, String userId, String adminId) {
        UserRemoveFromHomeRequest result = new UserRemoveFromHomeRequest(homeId, userId, adminId);
        initialize(result);
        return result;
    }

    /**
     * A GET with the search text as the query value named query. An empty string is allowed
     * through.
     */
    public TrickTemplateSearchRequest trickTemplateSearch(String query) {
        TrickTemplateSearchRequest result = new TrickTemplateSearchRequest(query);
        initialize(result);
        return result;
    }

    /**
     * Takes the same four-argument shape as homeAddUser, except that the third value is an email
     * address sent as user_email instead of a user id.
     */
    public NotificationAddGuestRequest notificationAddGuest(String homeId, String role, String userEmail, String adminId) {
        NotificationAddGuestRequest result = new NotificationAddGuestRequest(homeId, role, userEmail, adminId);
        initialize(result);
        return result;
    }

    /**
     * A POST whose only value, email, goes in the query string rather than in a body.
     */
    public EmailForgotPasswordRequest emailForgotPassword(String email) {
        EmailForgotPasswordRequest result = new EmailForgotPasswordRequest(email);
        initialize(result);
        return result;
    }

    /**
     * Same shape as emailForgotPassword: a single email argument sent as a query value, but to a
     * different path.
     */
    public EmailRegistrationRequest emailRegistration(String email) {
        EmailRegistrationRequest result = new EmailRegistrationRequest(email);
        initialize(result);
        return result;
    }

    /**
     * The order is brainMode, userId, deviceId. brainMode is a free String that is sent as
     * brain_mode without any validation here.
     */
    public DeviceUpdateBrainModeRequest deviceUpdateBrainMode(String brainMode, String userId, String deviceId) {
        DeviceUpdateBrainModeRequest result = new DeviceUpdateBrainModeRequest(brainMode, userId, deviceId);
        initialize(result);
        return result;
    }

    /**
     * Sends the LinkedAccount body with no query values. Compare accountUpdateUser, which adds
     * user_id.
     */
    public AccountUpdateRequest accountUpdate(LinkedAccount content) {
        AccountUpdateRequest result = new AccountUpdateRequest(content);
        initialize(result);
        return result;
    }

    /**
     * Same body type as accountUpdate, plus a required userId query value.
     */
    public AccountUpdateUserRequest accountUpdateUser(String userId, LinkedAccount content) {
        AccountUpdateUserRequest result = new AccountUpdateUserRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the SmartDevice as the body and userId in the query string; content is not
     * null-checked.
     */
    public DeviceUpdateRequest deviceUpdate(String userId, SmartDevice content) {
        DeviceUpdateRequest result = new DeviceUpdateRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the Home as the body and userId in the query string.
     */
    public HomeUpdateRequest homeUpdate(String userId, Home content) {
        HomeUpdateRequest result = new HomeUpdateRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Five Strings in the order homeId, newAdminId, hash, newRole, adminId. The old and new admin
     * ids share a type, so reversing them compiles.
     */
    public HomeUpdateAdminRequest homeUpdateAdmin(String homeId, String newAdminId, String hash, String newRole, String adminId) {
        HomeUpdateAdminRequest result = new HomeUpdateAdminRequest(homeId, newAdminId, hash, newRole, adminId);
        initialize(result);
        return result;
    }

    /**
     * value is a Boolean, so passing a plain true or false autoboxes, while a null Boolean is
     * rejected. It is sent as value=true or value=false.
     */
    public TrickUpdateLocationRequest trickUpdateLocation(String userId, String locationConditionId, Boolean value) {
        TrickUpdateLocationRequest result = new TrickUpdateLocationRequest(userId, locationConditionId, value);
        initialize(result);
        return result;
    }

    /**
     * Sends the DeviceGroup body with userId in the query string, mirroring roomInsert but
     * targeting the update path.
     */
    public RoomUpdateRequest roomUpdate(String userId, DeviceGroup content) {
        RoomUpdateRequest result = new RoomUpdateRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the Trick body with userId in the query string, using a path without the
     * gideonController/v1/ prefix.
     */
    public HomeTrickUpdateRequest homeTrickUpdate(String userId, Trick content) {
        HomeTrickUpdateRequest result = new HomeTrickUpdateRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * The content type TrickUpdateRequest is not one of the request classes nested in this client;
     * it is written out as the JSON body.
     */
    public TrickUpdateConditionActionRequest trickUpdateConditionAction(String userId, TrickUpdateRequest content) {
        TrickUpdateConditionActionRequest result = new TrickUpdateConditionActionRequest(userId, content);
        initialize(result);
        return result;
    }

    /**
     * Sends the User as the body with no query values, mirroring userInsert on a different path.
     */
    public UserUpdateRequest userUpdate(User content) {
        UserUpdateRequest result = new UserUpdateRequest(content);
        initialize(result);
        return result;
    }

    /**
     * The order is homeId, userId, value. value is a String here, unlike the Boolean in
     * trickUpdateLocation.
     */
    public HomePreferencesNotificationRequest homePreferencesNotification(String homeId, String userId, String value) {
        HomePreferencesNotificationRequest result = new HomePreferencesNotificationRequest(homeId, userId, value);
        initialize(result);
        return result;
    }

    /**
     * Same argument order and types as homeAddUser: homeId, role, userId, adminId. It targets the
     * permission-update path.
     */
    public HomeUpdateUserPermissionRequest homeUpdateUserPermission(String homeId, String role, String userId, String adminId) {
        HomeUpdateUserPermissionRequest result = new HomeUpdateUserPermissionRequest(homeId, role, userId, adminId);
        initialize(result);
        return result;
    }

    /**
     * The order is homeId, userId, preferences. The preferences String is passed through unparsed.
     */
    public UserUpdateHomePreferencesRequest userUpdateHomePreferences(String homeId, String userId, String preferences) {
        UserUpdateHomePreferencesRequest result = new UserUpdateHomePreferencesRequest(homeId, userId, preferences);
        initialize(result);
        return result;
    }

    /**
     * The order is homeId, state, userId. Note that state sits between the two ids.
     */
    public HomeUpdateUserStateRequest homeUpdateUserState(String homeId, String state, String userId) {
        HomeUpdateUserStateRequest result = new HomeUpdateUserStateRequest(homeId, state, userId);
        initialize(result);
        return result;
    }

    /**
     * Five Strings in the order notificationId, os, appVersion, userId, uuid. All are required.
     */
    public UserUpdateInfoRequest userUpdateInfo(String notificationId, String os, String appVersion, String userId, String uuid) {
        UserUpdateInfoRequest result = new UserUpdateInfoRequest(notificationId, os, appVersion, userId, uuid);
        initialize(result);
        return result;
    }

    /**
     * timestamp is a String, so the caller picks its format; the code here neither parses nor
     * checks it, and it comes before userId.
     */
    public UserLastAccessRequest userLastAccess(String timestamp, String userId) {
        UserLastAccessRequest result = new UserLastAccessRequest(timestamp, userId);
        initialize(result);
        return result;
    }

    /**
     * The order is userId, then preferences, which is the reverse of the field declaration order
     * in the request class.
     */
    public UserUpdatePreferencesRequest userUpdatePreferences(String userId, String preferences) {
        UserUpdatePreferencesRequest result = new UserUpdatePreferencesRequest(userId, preferences);
        initialize(result);
        return result;
    }

    /**
     * The order is hash, newSalt, userId, newHash. The current and new hash values are both
     * Strings and easy to transpose.
     */
    public UserAuthUpdatePswRequest userAuthUpdatePsw(String hash, String newSalt, String userId, String newHash) {
        UserAuthUpdatePswRequest result = new UserAuthUpdatePswRequest(hash, newSalt, userId, newHash);
        initialize(result);
        return result;
    }

    /**
     * The order is userId, then trickId; both are sent as query values.
     */
    public TrickVerifyRequest trickVerify(String userId, String trickId) {
        TrickVerifyRequest result = new TrickVerifyRequest(userId, trickId);
        initialize(result);
        return result;
    }

    /**
     * Collects client settings before build. Every setter that returns a builder type here yields
     * this same object, so calls can be chained in any order before build.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {
        /**
         * httpRequestInitializer may be null; the library then applies no per-request HTTP setup.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            // The service path is empty, so the base URL is just the root URL and each request's
            // relative path is appended directly after it. The final false tells the JSON client
            // not to expect a legacy data wrapper around response bodies.
            super(transport, jsonFactory, "https://controller-api.example/_ah/api/", "", httpRequestInitializer, false);
            // Runs after super so that the base builder exists; it goes through withBatchPath and
            // therefore straight to the base class's setBatchPath.
            withBatchPath("batch");
        }

        /**
         * Each call returns a new client built from the builder's current settings.
         */
        public GideonController build() {
            return new GideonController(this);
        }

        /**
         * This calls super.setRootUrl explicitly. Calling the overridden setter instead would
         * loop back here forever.
         */
        public Builder withRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        /**
         * Calls super directly for the same reason as withRootUrl. setServicePath below delegates
         * here, so calling it instead would recurse.
         */
        public Builder withServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        /**
         * Calls super.setBatchPath. The override setBatchPath routes back into this method, so
         * super is what ends the chain.
         */
        public Builder withBatchPath(String batchPath) {
            return (Builder) super.setBatchPath(batchPath);
        }

        /**
         * Goes through super to avoid recursion through the setApplicationName override.
         */
        public Builder withApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        /**
         * Goes through super to avoid recursion through the setGoogleClientRequestInitializer override.
         */
        public Builder withInitializer(GoogleClientRequestInitializer initializer) {
            return (Builder) super.setGoogleClientRequestInitializer(initializer);
        }

        /**
         * Aliases of the inherited setters, routed into the typed with* methods, so setter calls on
         * this builder still reach the base class.
         */
        public AbstractGoogleJsonClient.Builder setRootUrlBase(String rootUrl) {
            return withRootUrl(rootUrl);
        }

        /**
         * Like setRootUrlBase, this alias returns the base builder type while returning this same
         * Builder.
         */
        public AbstractGoogleJsonClient.Builder setServicePathBase(String servicePath) {
            return withServicePath(servicePath);
        }

        /**
         * Routes through withApplicationName, so the name reaches the base class's setter exactly
         * once.
         */
        public AbstractGoogleJsonClient.Builder setApplicationNameBase(String applicationName) {
            return withApplicationName(applicationName);
        }

        /**
         * Unlike the other aliases, this returns the concrete Builder type, so further with* calls
         * can be chained without a cast.
         */
        public Builder setRequestInitializer(GoogleClientRequestInitializer initializer) {
            return withInitializer(initializer);
        }

        /**
         * Routed to withApplicationName, which calls setApplicationName on the base class, not this
         * override.
         */
        @Override
        public Builder setApplicationName(String applicationName) {
            return withApplicationName(applicationName);
        }

        /**
         * Delegates to withInitializer, which calls the base setter. The initializer set here is
         * the one GideonController.initialize runs over each new request.
         */
        @Override
        public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer initializer) {
            return withInitializer(initializer);
        }

        /**
         * Routed to withRootUrl and so to the base class's setRootUrl, not this override.
         */
        @Override
        public Builder setRootUrl(String rootUrl) {
            return withRootUrl(rootUrl);
        }

        /**
         * Keeps the concrete Builder return type for chaining and reaches the base class setter
         * through withServicePath.
         */
        @Override
        public Builder setServicePath(String servicePath) {
            return withServicePath(servicePath);
        }

        /**
         * The constructor's withBatchPath call and any later call here end in the same base
         * setter, so the last value set wins.
         */
        @Override
        public Builder setBatchPath(String batchPath) {
            return withBatchPath(batchPath);
        }
    }

    public class AccountAddRequest extends AbstractGideonRequest<OperationResult> {
        /**
         * The annotation string, not the Java field name, is what goes on the wire. Renaming the
         * field is harmless, but changing the string changes the parameter the service receives.
         */
        @Key("user_id")
        private String userId;

        protected AccountAddRequest(String userId, LinkedAccount content) {
            // super must run first because Java requires it. A null userId then throws after super
            // returns, and the half-built request is simply dropped.
            super(GideonController.this, "POST", "gideonController/v1/account/add", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        /**
         * setClientParameter, setJsonParameter, set and setRequestParameter all funnel into
         * setParameter, so whichever entry point a caller uses, the value passes through the same
         * inherited setter and comes back typed as this class.
         */
        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast assumes the inherited setRequestParameter returns this same object; any other
         * return value would throw ClassCastException at runtime.
         */
        public AccountAddRequest setParameter(String parameterName, Object value) {
            return (AccountAddRequest) super.setRequestParameter(parameterName, value);
        }
    }

    public class HomeAddUserRequest extends AbstractGideonRequest<OperationResult> {
        @Key("admin_id")
        private String adminId;
        @Key("home_id")
        private String homeId;
        @Key
        private String role;
        @Key("user_id")
        private String userId;

        protected HomeAddUserRequest(String homeId, String role, String userId, String adminId) {
            // The null content argument means no JSON body is attached; everything this request
            // sends goes through the annotated fields.
            super(GideonController.this, "POST", "gideonController/v1/home/addusertohome", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.role = Preconditions.checkNotNull(role, "Required parameter role must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.adminId = Preconditions.checkNotNull(adminId, "Required parameter adminId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Funnels all four overridden setters; the cast to HomeAddUserRequest relies on the
         * inherited setter returning this object.
         */
        public HomeAddUserRequest setParameter(String parameterName, Object value) {
            return (HomeAddUserRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with homeId, phrase and userId as query values. Because there is no body, a
     * long phrase lengthens the URL itself.
     */
    public class AnswerQueryRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        /**
         * Sent under the bare name phrase.
         */
        @Key
        private String phrase;
        @Key("user_id")
        private String userId;

        protected AnswerQueryRequest(String homeId, String phrase, String userId) {
            // GET with null content: any data must go in the query string, which is why all three
            // values are @Key fields.
            super(GideonController.this, "GET", "gideonController/v1/bot/answer/query", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.phrase = Preconditions.checkNotNull(phrase, "Required parameter phrase must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Returns the value of the inherited setRequestParameter, cast to this class so chained
         * calls keep AnswerQueryRequest's type.
         */
        public AnswerQueryRequest setParameter(String parameterName, Object value) {
            return (AnswerQueryRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and a single notification_id query value.
     */
    public class GuestDeclineRequest extends AbstractGideonRequest<OperationResult> {
        @Key("notification_id")
        private String notificationId;

        protected GuestDeclineRequest(String notificationId) {
            // The notification id is checked only for null; an empty id reaches the server
            // unchanged.
            super(GideonController.this, "POST", "gideonController/v1/message/notification/guest/decline", null, OperationResult.class);
            this.notificationId = Preconditions.checkNotNull(notificationId, "Required parameter notificationId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Routes through the inherited setter and narrows the result to GuestDeclineRequest for
         * chaining.
         */
        public GuestDeclineRequest setParameter(String parameterName, Object value) {
            return (GuestDeclineRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values home_id and user_id, both required.
     */
    public class HomeEnabledRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key("user_id")
        private String userId;

        protected HomeEnabledRequest(String homeId, String userId) {
            // Both ids are assigned only after super completes; if homeId is null, userId is never
            // checked because the first failure ends the constructor.
            super(GideonController.this, "POST", "gideonController/v1/home/enabledw", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeEnabledRequest assumes the inherited setter returns this request.
         */
        public HomeEnabledRequest setParameter(String parameterName, Object value) {
            return (HomeEnabledRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET that sends user_email as its only query value.
     */
    public class GuestGetAllRequest extends AbstractGideonRequest<OperationResult> {
        /**
         * The Java name userEmail maps to the wire name user_email through this annotation.
         */
        @Key("user_email")
        private String userEmail;

        protected GuestGetAllRequest(String userEmail) {
            super(GideonController.this, "GET", "gideonController/v1/message/notification/guest/getall", null, OperationResult.class);
            this.userEmail = Preconditions.checkNotNull(userEmail, "Required parameter userEmail must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to GuestGetAllRequest so chained calls keep this
         * request's type.
         */
        public GuestGetAllRequest setParameter(String parameterName, Object value) {
            return (GuestGetAllRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with user_id as its only query value. It shares its shape with
     * HomeGetAllWithoutUserRequest and differs only in path.
     */
    public class HomeGetAllWithUserRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected HomeGetAllWithUserRequest(String userId) {
            super(GideonController.this, "GET", "gideonController/v1/home/getallwithuser", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Returns the same object cast to HomeGetAllWithUserRequest, assuming the inherited setter
         * returns this.
         */
        public HomeGetAllWithUserRequest setParameter(String parameterName, Object value) {
            return (HomeGetAllWithUserRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with user_id as its only query value; the path is the sole difference from
     * HomeGetAllWithUserRequest.
     */
    public class HomeGetAllWithoutUserRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected HomeGetAllWithoutUserRequest(String userId) {
            super(GideonController.this, "GET", "gideonController/v1/home/getallwithoutuser", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast relies on the inherited setter returning this same
         * HomeGetAllWithoutUserRequest.
         */
        public HomeGetAllWithoutUserRequest setParameter(String parameterName, Object value) {
            return (HomeGetAllWithoutUserRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET carrying a single page query value. The Integer is written as decimal text, so
     * page 12 is sent as page=12.
     */
    public class TrickTemplatePageRequest extends AbstractGideonRequest<OperationResult> {
        /**
         * Boxed rather than primitive so the null check in the constructor has something to
         * reject; a primitive int could not be null.
         */
        @Key
        private Integer page;

        protected TrickTemplatePageRequest(Integer page) {
            super(GideonController.this, "GET", "gideonController/v1/trick/template/page", null, OperationResult.class);
            this.page = Preconditions.checkNotNull(page, "Required parameter page must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to TrickTemplatePageRequest for chaining.
         */
        public TrickTemplatePageRequest setParameter(String parameterName, Object value) {
            return (TrickTemplatePageRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with home_id as its only query value.
     */
    public class HomeGetAllUserFromHomeRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;

        protected HomeGetAllUserFromHomeRequest(String homeId) {
            super(GideonController.this, "GET", "gideonController/v1/home/getalluserfromhome", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeGetAllUserFromHomeRequest assumes the inherited setter returns this
         * object.
         */
        public HomeGetAllUserFromHomeRequest setParameter(String parameterName, Object value) {
            return (HomeGetAllUserFromHomeRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with account_id and type as query values. type is checked before accountId, so
     * when both are null the message names type.
     */
    public class AccountTypeGetDevicesRequest extends AbstractGideonRequest<OperationResult> {
        @Key("account_id")
        private String accountId;
        @Key
        private String type;

        protected AccountTypeGetDevicesRequest(String type, String accountId) {
            super(GideonController.this, "GET", "gideonController/v1/account/type/getdevices", null, OperationResult.class);
            this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
            this.accountId = Preconditions.checkNotNull(accountId, "Required parameter accountId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to AccountTypeGetDevicesRequest, assuming the inherited setter returns this.
         */
        public AccountTypeGetDevicesRequest setParameter(String parameterName, Object value) {
            return (AccountTypeGetDevicesRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with home_id as its only query value.
     */
    public class LogEventLastRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;

        protected LogEventLastRequest(String homeId) {
            super(GideonController.this, "GET", "gideonController/v1/message/logevent/last", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast keeps chained calls typed as LogEventLastRequest, assuming the inherited setter
         * returns this.
         */
        public LogEventLastRequest setParameter(String parameterName, Object value) {
            return (LogEventLastRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with conversation_id and page as query values. For example, ("c9", 2) sends
     * conversation_id=c9 and page=2.
     */
    public class ConversationAlexaMessageRequest extends AbstractGideonRequest<OperationResult> {
        @Key("conversation_id")
        private String conversationId;
        @Key
        private Integer page;

        protected ConversationAlexaMessageRequest(String conversationId, Integer page) {
            super(GideonController.this, "GET", "gideonController/v1/bot/conversation/alexa/message", null, OperationResult.class);
            this.conversationId = Preconditions.checkNotNull(conversationId, "Required parameter conversationId must be specified.");
            // The page is checked after the conversation id, so a call with both null reports only
            // the conversation id.
            this.page = Preconditions.checkNotNull(page, "Required parameter page must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to ConversationAlexaMessageRequest for chaining, assuming the inherited setter
         * returns this.
         */
        public ConversationAlexaMessageRequest setParameter(String parameterName, Object value) {
            return (ConversationAlexaMessageRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with page and user_id as query values. Unlike its two sibling conversation
     * requests, it has no conversation_id.
     */
    public class ConversationBotMessageRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private Integer page;
        @Key("user_id")
        private String userId;

        protected ConversationBotMessageRequest(String userId, Integer page) {
            super(GideonController.this, "GET", "gideonController/v1/bot/conversation/bot/message", null, OperationResult.class);
            // userId is checked first, then page; either one being null stops construction.
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.page = Preconditions.checkNotNull(page, "Required parameter page must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to ConversationBotMessageRequest relies on the inherited setter returning this
         * object.
         */
        public ConversationBotMessageRequest setParameter(String parameterName, Object value) {
            return (ConversationBotMessageRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with the same query values as ConversationAlexaMessageRequest, conversation_id
     * and page, but a different path.
     */
    public class ConversationGoogleHomeMessageRequest extends AbstractGideonRequest<OperationResult> {
        @Key("conversation_id")
        private String conversationId;
        @Key
        private Integer page;

        protected ConversationGoogleHomeMessageRequest(String conversationId, Integer page) {
            super(GideonController.this, "GET", "gideonController/v1/bot/conversation/googlehome/message", null, OperationResult.class);
            this.conversationId = Preconditions.checkNotNull(conversationId, "Required parameter conversationId must be specified.");
            this.page = Preconditions.checkNotNull(page, "Required parameter page must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to ConversationGoogleHomeMessageRequest.
         */
        public ConversationGoogleHomeMessageRequest setParameter(String parameterName, Object value) {
            return (ConversationGoogleHomeMessageRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with email as its only query value, so the address is part of the request URL.
     */
    public class UserAuthRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String email;

        protected UserAuthRequest(String email) {
            super(GideonController.this, "GET", "gideonController/v1/user/auth", null, OperationResult.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Returns this request typed as UserAuthRequest, assuming the inherited setter returns
         * this.
         */
        public UserAuthRequest setParameter(String parameterName, Object value) {
            return (UserAuthRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with trick_id as its only query value.
     */
    public class TrickGetRequest extends AbstractGideonRequest<OperationResult> {
        @Key("trick_id")
        private String trickId;

        protected TrickGetRequest(String trickId) {
            super(GideonController.this, "GET", "gideonController/v1/home/trick/get", null, OperationResult.class);
            this.trickId = Preconditions.checkNotNull(trickId, "Required parameter trickId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to TrickGetRequest assumes the inherited setter returns this object.
         */
        public TrickGetRequest setParameter(String parameterName, Object value) {
            return (TrickGetRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with no fields and no body; the URL is just the base URL plus the path, with
     * any parameters the initializer or the caller adds later.
     */
    public class TrickTemplateTagsRequest extends AbstractGideonRequest<OperationResult> {
        protected TrickTemplateTagsRequest() {
            // With no arguments there is nothing to null-check, so construction cannot fail here.
            super(GideonController.this, "GET", "gideonController/v1/trick/template/tags", null, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to TrickTemplateTagsRequest; setParameter is the only way to add query values to
         * this request.
         */
        public TrickTemplateTagsRequest setParameter(String parameterName, Object value) {
            return (TrickTemplateTagsRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with home_id and user_id as query values, both required.
     */
    public class UserGetHomeDataRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key("user_id")
        private String userId;

        protected UserGetHomeDataRequest(String homeId, String userId) {
            super(GideonController.this, "GET", "gideonController/v1/user/get/homedata", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserGetHomeDataRequest relies on the inherited setter returning this.
         */
        public UserGetHomeDataRequest setParameter(String parameterName, Object value) {
            return (UserGetHomeDataRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and five required query values: email_proprietary_account,
     * home_id, brand, psw_proprietary_account and user_id. Because there is no body, all of them
     * go in the URL.
     */
    public class AccountInsertCredentialsRequest extends AbstractGideonRequest<OperationResult> {
        @Key("email_proprietary_account")
        private String emailProprietaryAccount;
        @Key("home_id")
        private String homeId;
        @Key
        private String brand;
        @Key("psw_proprietary_account")
        private String pswProprietaryAccount;
        @Key("user_id")
        private String userId;

        /**
         * The checks run in argument order, homeId first and emailProprietaryAccount last, so the
         * first null argument in that order is the one reported.
         */
        protected AccountInsertCredentialsRequest(String homeId, String brand, String pswProprietaryAccount, String userId, String emailProprietaryAccount) {
            super(GideonController.this, "POST", "gideonController/v1/account/insert/credentials", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.brand = Preconditions.checkNotNull(brand, "Required parameter brand must be specified.");
            this.pswProprietaryAccount = Preconditions.checkNotNull(pswProprietaryAccount, "Required parameter pswProprietaryAccount must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.emailProprietaryAccount = Preconditions.checkNotNull(emailProprietaryAccount, "Required parameter emailProprietaryAccount must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to AccountInsertCredentialsRequest, assuming the inherited setter returns this.
         */
        public AccountInsertCredentialsRequest setParameter(String parameterName, Object value) {
            return (AccountInsertCredentialsRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with a RuleBundle JSON body and the query values homeid and user_id.
     */
    public class DeviceInsertListRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String homeid;
        @Key("user_id")
        private String userId;

        protected DeviceInsertListRequest(String homeid, String userId, RuleBundle content) {
            super(GideonController.this, "POST", "gideonController/v1/device/insert/list", content, OperationResult.class);
            this.homeid = Preconditions.checkNotNull(homeid, "Required parameter homeid must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to DeviceInsertListRequest assumes the inherited setter returns this object.
         */
        public DeviceInsertListRequest setParameter(String parameterName, Object value) {
            return (DeviceInsertListRequest) super.setRequestParameter(parameterName, value);
        }
    }

    public class HomeInsertRequest extends AbstractGideonRequest<OperationResult> {
        protected HomeInsertRequest(Home content) {
            // The content is handed to super without a null check, unlike the required ids in
            // other requests.
            super(GideonController.this, "POST", "gideonController/v1/home/insert", content, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to HomeInsertRequest; caller-supplied query values can only be added through
         * this method.
         */
        public HomeInsertRequest setParameter(String parameterName, Object value) {
            return (HomeInsertRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST whose only payload is the DeviceEvent JSON body.
     */
    public class LogEventInsertRequest extends AbstractGideonRequest<OperationResult> {
        protected LogEventInsertRequest(DeviceEvent content) {
            super(GideonController.this, "POST", "gideonController/v1/message/logevent/insert", content, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to LogEventInsertRequest relies on the inherited setter returning this.
         */
        public LogEventInsertRequest setParameter(String parameterName, Object value) {
            return (LogEventInsertRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with a DeviceGroup JSON body and user_id as a query value.
     */
    public class RoomInsertRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected RoomInsertRequest(String userId, DeviceGroup content) {
            super(GideonController.this, "POST", "gideonController/v1/home/room/insert", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to RoomInsertRequest.
         */
        public RoomInsertRequest setParameter(String parameterName, Object value) {
            return (RoomInsertRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with the Trick as its JSON body and user_id in the query. Its path starts at
     * home/ rather than at the gideonController/v1/ prefix most requests here use, and it is
     * appended straight to the root URL.
     */
    public class TrickInsertRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected TrickInsertRequest(String userId, Trick content) {
            super(GideonController.this, "POST", "home/trick/insert", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to TrickInsertRequest assumes the inherited setter returns this object.
         */
        public TrickInsertRequest setParameter(String parameterName, Object value) {
            return (TrickInsertRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST whose only payload is the User JSON body.
     */
    public class UserInsertRequest extends AbstractGideonRequest<OperationResult> {
        protected UserInsertRequest(User content) {
            super(GideonController.this, "POST", "gideonController/v1/user/insert", content, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to UserInsertRequest, assuming the inherited setter returns this.
         */
        public UserInsertRequest setParameter(String parameterName, Object value) {
            return (UserInsertRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values email, hash and uuid, all sent under their
     * bare field names.
     */
    public class UserLoginRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String email;
        @Key
        private String hash;
        @Key
        private String uuid;

        protected UserLoginRequest(String hash, String email, String uuid) {
            super(GideonController.this, "POST", "gideonController/v1/user/login", null, OperationResult.class);
            // The checks follow the constructor's argument order, hash, email, uuid, not the field
            // declaration order above.
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.uuid = Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserLoginRequest relies on the inherited setter returning this.
         */
        public UserLoginRequest setParameter(String parameterName, Object value) {
            return (UserLoginRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with email and uuid as query values and no hash field, unlike
     * UserLoginRequest.
     */
    public class UserLoginFbRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String email;
        @Key
        private String uuid;

        protected UserLoginFbRequest(String email, String uuid) {
            super(GideonController.this, "POST", "gideonController/v1/user/login/fb", null, OperationResult.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
            this.uuid = Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to UserLoginFbRequest for chained calls.
         */
        public UserLoginFbRequest setParameter(String parameterName, Object value) {
            return (UserLoginFbRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with no fields and no body; the request carries only the path plus anything
     * added later.
     */
    public class UserNeedToUpdateAppRequest extends AbstractGideonRequest<OperationResult> {
        protected UserNeedToUpdateAppRequest() {
            super(GideonController.this, "GET", "gideonController/v1/user/needtoupdateapp", null, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserNeedToUpdateAppRequest assumes the inherited setter returns this object.
         */
        public UserNeedToUpdateAppRequest setParameter(String parameterName, Object value) {
            return (UserNeedToUpdateAppRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values account_id and user_id.
     */
    public class AccountRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key("account_id")
        private String accountId;
        @Key("user_id")
        private String userId;

        protected AccountRemoveRequest(String userId, String accountId) {
            super(GideonController.this, "POST", "gideonController/v1/account/remove", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.accountId = Preconditions.checkNotNull(accountId, "Required parameter accountId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to AccountRemoveRequest.
         */
        public AccountRemoveRequest setParameter(String parameterName, Object value) {
            return (AccountRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values device_id and user_id.
     */
    public class DeviceRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key("device_id")
        private String deviceId;
        @Key("user_id")
        private String userId;

        protected DeviceRemoveRequest(String userId, String deviceId) {
            super(GideonController.this, "POST", "gideonController/v1/device/remove", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to DeviceRemoveRequest relies on the inherited setter returning this.
         */
        public DeviceRemoveRequest setParameter(String parameterName, Object value) {
            return (DeviceRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values home_id, hash and user_id, all required.
     */
    public class HomeRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key
        private String hash;
        @Key("user_id")
        private String userId;

        protected HomeRemoveRequest(String homeId, String hash, String userId) {
            super(GideonController.this, "POST", "gideonController/v1/home/remove", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to HomeRemoveRequest, assuming the inherited setter returns this.
         */
        public HomeRemoveRequest setParameter(String parameterName, Object value) {
            return (HomeRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values room_id and user_id.
     */
    public class RoomRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key("room_id")
        private String roomId;
        @Key("user_id")
        private String userId;

        protected RoomRemoveRequest(String roomId, String userId) {
            super(GideonController.this, "POST", "gideonController/v1/home/room/remove", null, OperationResult.class);
            // roomId is checked before userId, matching the constructor's argument order.
            this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to RoomRemoveRequest assumes the inherited setter returns this object.
         */
        public RoomRemoveRequest setParameter(String parameterName, Object value) {
            return (RoomRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values trick_id and user_id. Like
     * TrickInsertRequest, its path begins at home/ and is appended straight to the root URL.
     */
    public class TrickRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key("trick_id")
        private String trickId;
        @Key("user_id")
        private String userId;

        protected TrickRemoveRequest(String userId, String trickId) {
            super(GideonController.this, "POST", "home/trick/remove", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.trickId = Preconditions.checkNotNull(trickId, "Required parameter trickId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to TrickRemoveRequest for chaining.
         */
        public TrickRemoveRequest setParameter(String parameterName, Object value) {
            return (TrickRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values hash and user_id.
     */
    public class UserRemoveRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String hash;
        @Key("user_id")
        private String userId;

        protected UserRemoveRequest(String hash, String userId) {
            super(GideonController.this, "POST", "gideonController/v1/user/remove", null, OperationResult.class);
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserRemoveRequest relies on the inherited setter returning this.
         */
        public UserRemoveRequest setParameter(String parameterName, Object value) {
            return (UserRemoveRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values admin_id, home_id and user_id. Both ids
     * identify users, so their order in the factory call matters.
     */
    public class UserRemoveFromHomeRequest extends AbstractGideonRequest<OperationResult> {
        @Key("admin_id")
        private String adminId;
        @Key("home_id")
        private String homeId;
        @Key("user_id")
        private String userId;

        protected UserRemoveFromHomeRequest(String homeId, String userId, String adminId) {
            super(GideonController.this, "POST", "gideonController/v1/user/removeuserfromhome", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.adminId = Preconditions.checkNotNull(adminId, "Required parameter adminId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to UserRemoveFromHomeRequest.
         */
        public UserRemoveFromHomeRequest setParameter(String parameterName, Object value) {
            return (UserRemoveFromHomeRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a GET with the search text sent as query; an empty string passes the null check and
     * is sent as an empty value.
     */
    public class TrickTemplateSearchRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String query;

        protected TrickTemplateSearchRequest(String query) {
            super(GideonController.this, "GET", "gideonController/v1/trick/template/search", null, OperationResult.class);
            this.query = Preconditions.checkNotNull(query, "Required parameter query must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to TrickTemplateSearchRequest assumes the inherited setter returns this object.
         */
        public TrickTemplateSearchRequest setParameter(String parameterName, Object value) {
            return (TrickTemplateSearchRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values admin_id, home_id, role and user_email. It
     * matches HomeAddUserRequest except that it carries an email where that request carries
     * user_id.
     */
    public class NotificationAddGuestRequest extends AbstractGideonRequest<OperationResult> {
        @Key("admin_id")
        private String adminId;
        @Key("home_id")
        private String homeId;
        @Key
        private String role;
        @Key("user_email")
        private String userEmail;

        protected NotificationAddGuestRequest(String homeId, String role, String userEmail, String adminId) {
            super(GideonController.this, "POST", "gideonController/v1/message/notification/addguest", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.role = Preconditions.checkNotNull(role, "Required parameter role must be specified.");
            this.userEmail = Preconditions.checkNotNull(userEmail, "Required parameter userEmail must be specified.");
            this.adminId = Preconditions.checkNotNull(adminId, "Required parameter adminId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to NotificationAddGuestRequest, assuming the inherited setter returns this.
         */
        public NotificationAddGuestRequest setParameter(String parameterName, Object value) {
            return (NotificationAddGuestRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and email as its only query value.
     */
    public class EmailForgotPasswordRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String email;

        protected EmailForgotPasswordRequest(String email) {
            super(GideonController.this, "POST", "gideonController/v1/message/email/forgotpassword", null, OperationResult.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to EmailForgotPasswordRequest relies on the inherited setter returning this.
         */
        public EmailForgotPasswordRequest setParameter(String parameterName, Object value) {
            return (EmailForgotPasswordRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Same shape as EmailForgotPasswordRequest, a single required email query value on a POST, but
     * with a different path.
     */
    public class EmailRegistrationRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String email;

        protected EmailRegistrationRequest(String email) {
            super(GideonController.this, "POST", "gideonController/v1/message/email/registration", null, OperationResult.class);
            this.email = Preconditions.checkNotNull(email, "Required parameter email must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to EmailRegistrationRequest.
         */
        public EmailRegistrationRequest setParameter(String parameterName, Object value) {
            return (EmailRegistrationRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values brain_mode, device_id and user_id.
     */
    public class DeviceUpdateBrainModeRequest extends AbstractGideonRequest<OperationResult> {
        @Key("brain_mode")
        private String brainMode;
        @Key("device_id")
        private String deviceId;
        @Key("user_id")
        private String userId;

        /**
         * The constructor takes brainMode, userId, deviceId in that order, while the fields are
         * declared brainMode, deviceId, userId; the assignments are by name, so only the argument
         * order matters to callers.
         */
        protected DeviceUpdateBrainModeRequest(String brainMode, String userId, String deviceId) {
            super(GideonController.this, "POST", "gideonController/v1/device/update/brainmode", null, OperationResult.class);
            this.brainMode = Preconditions.checkNotNull(brainMode, "Required parameter brainMode must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to DeviceUpdateBrainModeRequest assumes the inherited setter returns this
         * object.
         */
        public DeviceUpdateBrainModeRequest setParameter(String parameterName, Object value) {
            return (DeviceUpdateBrainModeRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST whose only payload is the LinkedAccount JSON body, with no query values.
     */
    public class AccountUpdateRequest extends AbstractGideonRequest<OperationResult> {
        protected AccountUpdateRequest(LinkedAccount content) {
            super(GideonController.this, "POST", "gideonController/v1/account/update", content, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to AccountUpdateRequest, assuming the inherited setter returns this.
         */
        public AccountUpdateRequest setParameter(String parameterName, Object value) {
            return (AccountUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with a LinkedAccount JSON body plus a required user_id query value.
     */
    public class AccountUpdateUserRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected AccountUpdateUserRequest(String userId, LinkedAccount content) {
            super(GideonController.this, "POST", "gideonController/v1/account/update/user", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to AccountUpdateUserRequest relies on the inherited setter returning this.
         */
        public AccountUpdateUserRequest setParameter(String parameterName, Object value) {
            return (AccountUpdateUserRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with the SmartDevice as its JSON body and user_id as a query value.
     */
    public class DeviceUpdateRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected DeviceUpdateRequest(String userId, SmartDevice content) {
            super(GideonController.this, "POST", "gideonController/v1/device/update", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to DeviceUpdateRequest.
         */
        public DeviceUpdateRequest setParameter(String parameterName, Object value) {
            return (DeviceUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with the Home as its JSON body and user_id as a query value. Compare
     * HomeInsertRequest, which sends the body alone.
     */
    public class HomeUpdateRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected HomeUpdateRequest(String userId, Home content) {
            super(GideonController.this, "POST", "gideonController/v1/home/update", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeUpdateRequest assumes the inherited setter returns this object.
         */
        public HomeUpdateRequest setParameter(String parameterName, Object value) {
            return (HomeUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and five required query values: admin_id, hash, home_id,
     * new_admin_id and new_role. Both the current and the new admin id are sent, under separate
     * names.
     */
    public class HomeUpdateAdminRequest extends AbstractGideonRequest<OperationResult> {
        @Key("admin_id")
        private String adminId;
        @Key
        private String hash;
        @Key("home_id")
        private String homeId;
        @Key("new_admin_id")
        private String newAdminId;
        @Key("new_role")
        private String newRole;

        /**
         * The null checks run homeId, newAdminId, hash, newRole, adminId, so the first null in
         * that order is the one reported.
         */
        protected HomeUpdateAdminRequest(String homeId, String newAdminId, String hash, String newRole, String adminId) {
            super(GideonController.this, "POST", "gideonController/v1/user/updatehomeadmin", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.newAdminId = Preconditions.checkNotNull(newAdminId, "Required parameter newAdminId must be specified.");
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.newRole = Preconditions.checkNotNull(newRole, "Required parameter newRole must be specified.");
            this.adminId = Preconditions.checkNotNull(adminId, "Required parameter adminId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to HomeUpdateAdminRequest, assuming the inherited setter returns this.
         */
        public HomeUpdateAdminRequest setParameter(String parameterName, Object value) {
            return (HomeUpdateAdminRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values location_condition_id, user_id and value.
     * Its path begins at home/ and is appended straight to the root URL.
     */
    public class TrickUpdateLocationRequest extends AbstractGideonRequest<OperationResult> {
        @Key("location_condition_id")
        private String locationConditionId;
        @Key("user_id")
        private String userId;
        /**
         * A Boolean is written as the text true or false, so value=true or value=false appears in
         * the query.
         */
        @Key
        private Boolean value;

        protected TrickUpdateLocationRequest(String userId, String locationConditionId, Boolean value) {
            super(GideonController.this, "POST", "home/trick/update/location", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.locationConditionId = Preconditions.checkNotNull(locationConditionId, "Required parameter locationConditionId must be specified.");
            this.value = Preconditions.checkNotNull(value, "Required parameter value must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to TrickUpdateLocationRequest relies on the inherited setter returning this.
         */
        public TrickUpdateLocationRequest setParameter(String parameterName, Object value) {
            return (TrickUpdateLocationRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with a DeviceGroup JSON body and a required user_id query value, matching
     * RoomInsertRequest apart from the path.
     */
    public class RoomUpdateRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected RoomUpdateRequest(String userId, DeviceGroup content) {
            super(GideonController.this, "POST", "gideonController/v1/home/room/update", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to RoomUpdateRequest.
         */
        public RoomUpdateRequest setParameter(String parameterName, Object value) {
            return (RoomUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with the Trick as its JSON body and user_id in the query; its path begins at
     * home/ like the other trick requests that lack the prefix.
     */
    public class HomeTrickUpdateRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected HomeTrickUpdateRequest(String userId, Trick content) {
            super(GideonController.this, "POST", "home/trick/update", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeTrickUpdateRequest assumes the inherited setter returns this object.
         */
        public HomeTrickUpdateRequest setParameter(String parameterName, Object value) {
            return (HomeTrickUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST whose JSON body is a TrickUpdateRequest, with user_id in the query. Its path
     * also begins at home/.
     */
    public class TrickUpdateConditionActionRequest extends AbstractGideonRequest<OperationResult> {
        @Key("user_id")
        private String userId;

        protected TrickUpdateConditionActionRequest(String userId, TrickUpdateRequest content) {
            super(GideonController.this, "POST", "home/trick/update/conditionaction", content, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to TrickUpdateConditionActionRequest, assuming the inherited setter returns
         * this.
         */
        public TrickUpdateConditionActionRequest setParameter(String parameterName, Object value) {
            return (TrickUpdateConditionActionRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST whose only payload is the User JSON body.
     */
    public class UserUpdateRequest extends AbstractGideonRequest<OperationResult> {
        protected UserUpdateRequest(User content) {
            super(GideonController.this, "POST", "gideonController/v1/user/update", content, OperationResult.class);
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserUpdateRequest relies on the inherited setter returning this.
         */
        public UserUpdateRequest setParameter(String parameterName, Object value) {
            return (UserUpdateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values home_id, user_id and value. Here value is a
     * String, so any text is passed through.
     */
    public class HomePreferencesNotificationRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key("user_id")
        private String userId;
        @Key
        private String value;

        protected HomePreferencesNotificationRequest(String homeId, String userId, String value) {
            super(GideonController.this, "POST", "gideonController/v1/user/update/homepreferences/notification", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.value = Preconditions.checkNotNull(value, "Required parameter value must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to HomePreferencesNotificationRequest.
         */
        public HomePreferencesNotificationRequest setParameter(String parameterName, Object value) {
            return (HomePreferencesNotificationRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values admin_id, home_id, role and user_id, the
     * same set as HomeAddUserRequest but on the permission path.
     */
    public class HomeUpdateUserPermissionRequest extends AbstractGideonRequest<OperationResult> {
        @Key("admin_id")
        private String adminId;
        @Key("home_id")
        private String homeId;
        @Key
        private String role;
        @Key("user_id")
        private String userId;

        protected HomeUpdateUserPermissionRequest(String homeId, String role, String userId, String adminId) {
            super(GideonController.this, "POST", "gideonController/v1/home/update/userhomepermission", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.role = Preconditions.checkNotNull(role, "Required parameter role must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.adminId = Preconditions.checkNotNull(adminId, "Required parameter adminId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeUpdateUserPermissionRequest assumes the inherited setter returns this
         * object.
         */
        public HomeUpdateUserPermissionRequest setParameter(String parameterName, Object value) {
            return (HomeUpdateUserPermissionRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values home_id, preferences and user_id. Since the
     * preferences String travels in the URL, its size adds directly to the URL length.
     */
    public class UserUpdateHomePreferencesRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key
        private String preferences;
        @Key("user_id")
        private String userId;

        protected UserUpdateHomePreferencesRequest(String homeId, String userId, String preferences) {
            super(GideonController.this, "POST", "gideonController/v1/user/update/homepreferences", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.preferences = Preconditions.checkNotNull(preferences, "Required parameter preferences must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to UserUpdateHomePreferencesRequest, assuming the inherited setter returns this.
         */
        public UserUpdateHomePreferencesRequest setParameter(String parameterName, Object value) {
            return (UserUpdateHomePreferencesRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values home_id, state and user_id.
     */
    public class HomeUpdateUserStateRequest extends AbstractGideonRequest<OperationResult> {
        @Key("home_id")
        private String homeId;
        @Key
        private String state;
        @Key("user_id")
        private String userId;

        protected HomeUpdateUserStateRequest(String homeId, String state, String userId) {
            super(GideonController.this, "POST", "gideonController/v1/home/update/userhomestate", null, OperationResult.class);
            this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
            this.state = Preconditions.checkNotNull(state, "Required parameter state must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to HomeUpdateUserStateRequest relies on the inherited setter returning this.
         */
        public HomeUpdateUserStateRequest setParameter(String parameterName, Object value) {
            return (HomeUpdateUserStateRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and five required query values: app_version, notification_id, os,
     * user_id and uuid.
     */
    public class UserUpdateInfoRequest extends AbstractGideonRequest<OperationResult> {
        @Key("app_version")
        private String appVersion;
        @Key("notification_id")
        private String notificationId;
        @Key
        private String os;
        @Key("user_id")
        private String userId;
        @Key
        private String uuid;

        /**
         * The checks run notificationId, os, appVersion, userId, uuid, following the argument
         * order rather than the alphabetical field order above.
         */
        protected UserUpdateInfoRequest(String notificationId, String os, String appVersion, String userId, String uuid) {
            super(GideonController.this, "POST", "gideonController/v1/user/update/userinfo", null, OperationResult.class);
            this.notificationId = Preconditions.checkNotNull(notificationId, "Required parameter notificationId must be specified.");
            this.os = Preconditions.checkNotNull(os, "Required parameter os must be specified.");
            this.appVersion = Preconditions.checkNotNull(appVersion, "Required parameter appVersion must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.uuid = Preconditions.checkNotNull(uuid, "Required parameter uuid must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to UserUpdateInfoRequest.
         */
        public UserUpdateInfoRequest setParameter(String parameterName, Object value) {
            return (UserUpdateInfoRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values timestamp and user_id. The timestamp is sent
     * exactly as the caller formatted it.
     */
    public class UserLastAccessRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String timestamp;
        @Key("user_id")
        private String userId;

        protected UserLastAccessRequest(String timestamp, String userId) {
            super(GideonController.this, "POST", "gideonController/v1/user/lastaccess", null, OperationResult.class);
            this.timestamp = Preconditions.checkNotNull(timestamp, "Required parameter timestamp must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserLastAccessRequest assumes the inherited setter returns this object.
         */
        public UserLastAccessRequest setParameter(String parameterName, Object value) {
            return (UserLastAccessRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values preferences and user_id. Unlike
     * UserUpdateHomePreferencesRequest, it carries no home_id.
     */
    public class UserUpdatePreferencesRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String preferences;
        @Key("user_id")
        private String userId;

        protected UserUpdatePreferencesRequest(String userId, String preferences) {
            super(GideonController.this, "POST", "gideonController/v1/user/update/preferences", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.preferences = Preconditions.checkNotNull(preferences, "Required parameter preferences must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows to UserUpdatePreferencesRequest, assuming the inherited setter returns this.
         */
        public UserUpdatePreferencesRequest setParameter(String parameterName, Object value) {
            return (UserUpdatePreferencesRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values hash, new_hash, new_salt and user_id, all
     * required and all sent in the URL.
     */
    public class UserAuthUpdatePswRequest extends AbstractGideonRequest<OperationResult> {
        @Key
        private String hash;
        @Key("new_hash")
        private String newHash;
        @Key("new_salt")
        private String newSalt;
        @Key("user_id")
        private String userId;

        /**
         * The constructor order is hash, newSalt, userId, newHash, which differs from the field
         * order, so callers must follow this signature.
         */
        protected UserAuthUpdatePswRequest(String hash, String newSalt, String userId, String newHash) {
            super(GideonController.this, "POST", "gideonController/v1/user/auth/updatepsw", null, OperationResult.class);
            this.hash = Preconditions.checkNotNull(hash, "Required parameter hash must be specified.");
            this.newSalt = Preconditions.checkNotNull(newSalt, "Required parameter newSalt must be specified.");
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.newHash = Preconditions.checkNotNull(newHash, "Required parameter newHash must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * The cast to UserAuthUpdatePswRequest relies on the inherited setter returning this.
         */
        public UserAuthUpdatePswRequest setParameter(String parameterName, Object value) {
            return (UserAuthUpdatePswRequest) super.setRequestParameter(parameterName, value);
        }
    }

    /**
     * Builds a POST with no body and the query values trick_id and user_id, using the prefixed
     * path, unlike the home/-rooted trick requests above.
     */
    public class TrickVerifyRequest extends AbstractGideonRequest<OperationResult> {
        @Key("trick_id")
        private String trickId;
        @Key("user_id")
        private String userId;

        protected TrickVerifyRequest(String userId, String trickId) {
            // userId is checked before trickId, matching the constructor's argument order.
            super(GideonController.this, "POST", "gideonController/v1/home/trick/verify", null, OperationResult.class);
            this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
            this.trickId = Preconditions.checkNotNull(trickId, "Required parameter trickId must be specified.");
        }

        @Override
        public AbstractGoogleClientRequest setClientParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGoogleJsonClientRequest setJsonParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest set(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        @Override
        public AbstractGideonRequest setRequestParameter(String parameterName, Object value) {
            return setParameter(parameterName, value);
        }

        /**
         * Narrows the inherited setter's result to TrickVerifyRequest for chained calls.
         */
        public TrickVerifyRequest setParameter(String parameterName, Object value) {
            return (TrickVerifyRequest) super.setRequestParameter(parameterName, value);
        }
    }
}
