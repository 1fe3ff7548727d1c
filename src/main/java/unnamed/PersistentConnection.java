/*
 * Keeps one client session with the server across successive Connection objects and replays its
 * state after each reconnect. listen, put and authenticate record their work in listens,
 * outstandingPuts and authState, and they send it at once only while connected; onReady later
 * resends all of it through restoreState. Every outgoing request goes through sendRequest, which
 * numbers it and stores a ResponseHandler that onDataMessage finds again by the reply's "r" field.
 * Pushed "a" messages go through handleServerMessage to the Delegate. onDisconnect schedules the
 * next connect on the context's run loop with a jittered back-off unless onKill has turned
 * reconnects off.
 */
package unnamed;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.utilities.LogWrapper;
import com.firebase.client.core.RepoInfo;
import com.firebase.client.realtime.Connection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class PersistentConnection implements Connection.Delegate {

    /**
     * Reconnect logic: after a disconnect a new connection is scheduled after a random delay
     * below the current back-off. The back-off starts at 1000ms, grows by a factor of 1.3 up to 30s,
     * and is reset to 1000ms when the previous connection lasted more than 30s.
     */


    public interface Delegate {
        /**
         * isMerge is true for server action "m" and false for "d"; path and data are the raw "p"
         * and "d" fields of the pushed body.
         */
        public void onDataUpdate(String path, Object data, boolean isMerge);
        public void onReady();
        public void onDisconnect();
        /**
         * Called with true only when an "ok" auth reply still belongs to the current AuthState,
         * and with false for any other status.
         */
        public void onAuthResult(boolean ok);
        /**
         * Receives a map whose only entry is "serverTimeOffset", computed in handleTimestamp.
         */
        public void onServerInfo(Map<String, Object> info);
        /**
         * The returned string is sent as the "h" field of every listen request for that path.
         */
        public String hashPath(String path);
    }


    /**
     * One queued write: the action name, the request body built by queuePut ("p", "d" and
     * optionally "h"), and the caller's listener; it stays in outstandingPuts until a reply
     * arrives or failOutstandingPuts drops it.
     */
    static class OutstandingPut {
        private String action;
        private Map<String, Object> params;
        private Firebase.CompletionListener listener;

        private OutstandingPut(String action, Map<String, Object> params, Firebase.CompletionListener listener) {
            this.action = action;
            this.params = params;
            this.listener = listener;
        }

        public String getAction() {
            return action;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public Firebase.CompletionListener getListener() {
            return listener;
        }
    }

    /**
     * The querySet held here is the same set object used as its key in the listens map, so
     * restoreState can resend it unchanged.
     */
    static class ListenRegistration {
        private Firebase.CompletionListener listener;
        private Set<QueryParams> querySet;

        private ListenRegistration(Firebase.CompletionListener listener, Set<QueryParams> querySet) {
            this.listener = listener;
            this.querySet = querySet;
        }

        public Firebase.CompletionListener getListener() {
            return listener;
        }

        public Set<QueryParams> getQuerySet(){
            return querySet;
        }

        @Override
        public String toString() {
            return this.querySet.toString();
        }
    }

    /**
     * Read back by restoreState, which replays each entry in onDisconnectOps after a reconnect.
     */
    static class PendingOnDisconnect{

        private String path;
        private String hash;
        private Object data;
        private Firebase.CompletionListener listener;

        public String getPath() {
            return path;
        }

        public String getHash() {
            return hash;
        }

        public Object getData() {
            return data;
        }

        public Firebase.CompletionListener getListener() {
            return listener;
        }
    }

    /**
     * Tracks one credential and every listener waiting on it; finished latches, so at most one of
     * finishWithResult or finishWithError notifies, and the stored result lets late listeners be
     * answered at once.
     */
    static class AuthState {
        private Object result;
        private boolean finished;
        private List<Firebase.AuthListener> listeners;
        private String credential;

        AuthState(Firebase.AuthListener listener, String credential) {
            this.finished = false;
            this.listeners = new ArrayList<Firebase.AuthListener>();
            this.listeners.add(listener);
            this.credential = credential;
        }

        public boolean matchesCredential(String credential) {
            return this.credential.equals(credential);
        }

        /**
         * Sends a "preempted" error to every listener whatever finished is; authenticate calls it
         * just before replacing this state with one for a different credential.
         */
        public void cancelPending() {
            FirebaseError error = FirebaseError.fromStatus("preempted");
            for (Firebase.AuthListener listener : listeners) {
                listener.onAuthError(error);
            }
        }

        /**
         * When the state has already finished, the new listener is told about the stored result
         * immediately instead of waiting for another reply.
         */
        public void addListener(Firebase.AuthListener listener) {
            this.listeners.add(listener);
            if (finished) {
                listener.onAuthSuccess(result);
            }
        }

        public boolean isFinished() {
            return finished;
        }

        public String getCredential() {
            return credential;
        }

        /**
         * The first finishWith call wins; any later call on the same state does nothing because
         * finished is already true.
         */
        public void finishWithError(FirebaseError error) {
            if (!finished) {
                finished = true;
                for (Firebase.AuthListener listener : listeners) {
                    listener.onAuthError(error);
                }
            }
        }

        /**
         * Reports revocation to all listeners without checking or changing finished;
         * handleAuthRevoked discards the state right afterwards.
         */
        public void notifyError(FirebaseError error) {
            for (Firebase.AuthListener listener : listeners) {
                listener.onAuthRevoked(error);
            }
        }

        public void finishWithResult(Object result) {
            if (!finished) {
                finished = true;
                this.result = result;
                for (Firebase.AuthListener listener : listeners) {
                    listener.onAuthSuccess(result);
                }
            }
        }
    }

    /**
     * Receives only the "b" body of the reply, not the outer envelope that carries the request
     * number.
     */
    interface ResponseHandler {
        public void onResponse(Map<String, Object> response);
    }

    //
    // Common Class Members
    //

    private static long connectionCounter = 0;

    private Context context;
    private RepoInfo config;
    private Delegate delegate;

    /**
     * Cleared only by onKill; once false, connect does nothing and onDisconnect takes the
     * no-reconnect branch.
     */
    private boolean reconnectAllowed = true;
    /**
     * True from onReady until onDisconnect; listen, queuePut, unlisten and sendAuthentication
     * check it to decide between sending now and leaving the work for restoreState.
     */
    private boolean connected = false;

    //
    // Reconnect Members
    //
    private long connectStartTime;
    /**
     * Zero means the current attempt has not reached onReady, so onDisconnect must not reset the
     * back-off.
     */
    private long connectionEstablishedTime;
    /**
     * Upper bound in milliseconds for the random reconnect wait, grown by onDisconnect and capped
     * at 30000.
     */
    private long reconnectDelay=1000;
    /**
     * Holds the future of the most recently scheduled reconnect.
     */
    private ScheduledFuture reconnectTask;

    //
    // Put Members
    //
    private long putCounter = 0;
    /**
     * Keyed by ids from putCounter; an entry stays until its reply arrives, so restoreState can
     * resend writes that were still unanswered when a connection dropped.
     */
    private Map<Long, OutstandingPut> outstandingPuts;

    //
    // Request Members
    //
    private long requestCounter = 0;
    /**
     * Keyed by request number; entries are removed when the matching reply arrives, and the whole
     * map is cleared when a killed connection disconnects.
     */
    private Map<Long, ResponseHandler> responseHandlers;

    //
    // Member Variables
    //
    private Connection connection;
    /**
     * Source of the jitter that spreads reconnect attempts below the current back-off.
     */
    private Random random;
    /**
     * Null until the first authenticate call and again after handleAuthRevoked.
     */
    private AuthState authState;
    /**
     * Path string to (query set to registration); removeListen deletes a path's entry as soon as
     * its inner map becomes empty.
     */
    private Map<String, Map<Set<QueryParams>, ListenRegistration>> listens;
    private List<PendingOnDisconnect> onDisconnectOps;



    private LogWrapper logger;


    public PersistentConnection(Context context, RepoInfo config, Delegate delegate) {
        this.delegate = delegate;
        this.context = context;
        this.config = config;
        this.listens = new HashMap<String, Map<Set<QueryParams>, ListenRegistration>>();
        this.responseHandlers = new HashMap<Long, ResponseHandler>();
        this.outstandingPuts = new HashMap<Long, OutstandingPut>();
        this.onDisconnectOps = new ArrayList<PendingOnDisconnect>();
        this.random = new Random();

        // The static counter gives each instance its own log tag, so the first instance logs as
        // "pc_0", the next as "pc_1", and so on.
        this.logger = this.context.getLogger("PersistentConnection", "pc_" + (connectionCounter++));
    }

    public void connect(){
        if(reconnectAllowed){

            this.connectStartTime = System.currentTimeMillis();
            // A zero here tells onDisconnect that this attempt never became ready, so the back-off is not
            // reset.
            this.connectionEstablishedTime = 0;
            // Each call builds a fresh Connection and overwrites the field; that Connection
            // reports onReady, onDataMessage, onDisconnect and onKill back to this object.
            this.connection = new Connection(this.context, this.config, this, null);
            this.connection.open();
        }
    }

    /**
     * a connection is established and healthy
     */
    @Override
    public void onReady(long timestamp, String sessionId) {

        if(this.logger.logsDebug()) {
            this.logger.debug("onReady");
        }
        // connected must be true before restoreState runs, because sendAuthentication inside it
        // does nothing while disconnected; the delegate hears onReady only after the old state has
        // been resent.
        this.connected = true;
        this.connectionEstablishedTime = System.currentTimeMillis();
        handleTimestamp(timestamp);
        restoreState();
        this.delegate.onReady();
    }


    public void listen(ViewSet viewSet, Firebase.CompletionListener completionListener){
        // The query params are copied into a new HashSet so the map key keeps its contents even if
        // the view set changes later.
        HashSet<QueryParams> q = new HashSet<QueryParams>(viewSet.getQueryParamsSet());
        String path = viewSet.getPath().toString();

        if(this.logger.logsDebug()) {
            this.logger.debug("Listening on " + path + " for " + q);
        }

        Map<Set<QueryParams>, ListenRegistration> currentListenParams = this.listens.get(path);
        if(currentListenParams == null) {
            currentListenParams = new HashMap<Set<QueryParams>, ListenRegistration>();
            this.listens.put(path, currentListenParams);
        }

        // A second listen with the same path and an equal query set returns here; its
        // completionListener is not stored and is not called.
        boolean currentlyListening = currentListenParams.get(q) != null;
        if(currentlyListening){
            if(this.logger.logsDebug()) {
                this.logger.debug("Duplicate listen not sent for " + path + " / " + q);
            }
            return;
        }

        if(this.logger.logsDebug()) {
            this.logger.debug("Adding listen params: " + q);
        }

        ListenRegistration registration = new ListenRegistration(completionListener, q);

        currentListenParams.put(q, registration);
        // While disconnected the registration is only stored; restoreState sends it on the next
        // onReady.
        if(this.connected) {
            sendListen(path, q, completionListener);
        }
    }

    public void put(String path, Object data, Firebase.CompletionListener onComplete) {
        // A put without a hash is never removed by failOutstandingPuts and stays queued for
        // resending.
        putWithHash(path, data, onComplete, null);
    }


    public void putWithHash(String pathString, Object data, Firebase.CompletionListener onComplete, String hash){
        // Every put uses action "p"; a non-null hash travels as "h" and marks the put as one that
        // failOutstandingPuts fails rather than keeping.
        queuePut("p", pathString, data, onComplete, hash);
    }


    @Override
    public void onDataMessage(Map<String, Object> message) {
        if (message.containsKey("r")) {
            // The reply number is read as an Integer and widened to long, so remove autoboxes it
            // to a Long that matches the keys stored by sendRequest; a reply with no stored
            // handler, such as an unlisten's, is dropped.
            long requestInt = (Integer) message.get("r");
            ResponseHandler handler = this.responseHandlers.remove(requestInt);
            if (handler != null)
                handler.onResponse((Map<String, Object>) message.get("b"));
        } else if (message.containsKey("error")) {
            // error messages are ignored
        } else if (message.containsKey("a")) {
            handleServerMessage((String)message.get("a"), (Map<String, Object>)message.get("b"));
        } else {
            if(this.logger.logsDebug()) {
                this.logger.debug("Ignoring unknown message: " + message);
            }
        }
    }

    @Override
    public void onDisconnect(Connection.DisconnectReason reason) {
        if(this.logger.logsDebug()) {
            this.logger.debug("Got on disconnect");
        }
        this.connected =  false;

        if(!this.reconnectAllowed){
            // this connection was forcefully killed
            failOutstandingPuts();
            // Replies to requests already sent can no longer be handled; puts without a hash
            // remain in outstandingPuts.
            this.responseHandlers.clear();

        }else{

            //do reconnect

            if(this.connectionEstablishedTime > 0){
                // A connection that stayed up longer than 30s resets the back-off, so a drop after
                // a long healthy session reconnects quickly.
                if(System.currentTimeMillis() - this.connectionEstablishedTime > 30 * 1000)
                    reconnectDelay = 1000;
                // Zeroed so that a later failed attempt, which never reached onReady, cannot reset
                // the back-off again.
                connectionEstablishedTime = 0;
            }

            // delay for reconnect is either 1000 initially or more, or
            // its back to 1000 if we got disconnected > 30s after established connection,
            //but we must not try again any sooner than this.

            long timeSinceLast = System.currentTimeMillis() - connectStartTime;
            // The time already spent since connect started counts toward the wait: with a back-off
            // of 1000 and an attempt that failed after 200ms, the bound is 800; after a 40s
            // session, 1000 minus about 41000 is clamped to 1.
            long reconnectDelay = Math.max(1, this.reconnectDelay - timeSinceLast);

            // nextInt picks a value in [0, bound), so a bound of 1 gives an immediate reconnect
            // and a bound of 800 gives 0 to 799ms.
            long delay = this.random.nextInt((int) reconnectDelay);

            if(this.logger.logsDebug()) {
                this.logger.debug("Reconnecting in " + delay + "ms");
            }

            // The new connect runs on the context's run loop; afterwards the back-off grows by 1.3
            // and is truncated to a long, 1000 to 1300 to 1690 to 2197, until the 30000 cap.
            reconnectTask = this.context.getRunLoop().schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, delay);

        /* go up to 30 seconds with exponential back-off */
            this.reconnectDelay = Math.min(1000 * 30, (long)(this.reconnectDelay * 1.3));
        }

        // The delegate is told of the disconnect on both the reconnect and the no-reconnect paths.
        this.delegate.onDisconnect();
    }

    @Override
    public void onKill(String message) {

        if(this.logger.logsDebug()) {
            this.logger.debug("Firebase connection was forcefully killed by the server. Will not attempt reconnect. Reason: " + message);
        }
        // Only stops future reconnects. onDisconnect still runs when the socket closes and fails the hashed
        // puts.
        this.reconnectAllowed = false;
    }

    //
    // Requests
    //
    void unlisten(String path, Set<QueryParams> q){

        if(this.logger.logsDebug()) {
            this.logger.debug("unlistening on " + path);
        }
        // removeListen finds the entry by equals on the set, and an unlisten is sent only when a
        // registration was really removed and a connection is up.
        boolean removed = removeListen(path, q) != null;

        if(removed && this.connected){
            sendUnlisten(path, q);
        }
    }

    public void authenticate(final String token, Firebase.AuthListener listener) {

        if(this.authState == null){
            this.authState = new AuthState(listener, token);
        }else{
            // A repeated credential joins the existing state only while its request is still
            // pending; either way a new auth request follows below.
            if(this.authState.matchesCredential(token)){
                if(!this.authState.isFinished()){
                    this.authState.addListener(listener);
                }
            }else{
                // A different credential sends "preempted" to the old listeners before the new
                // state replaces it.
                this.authState.cancelPending();
                this.authState = new AuthState(listener, token);
            }
        }

        if(this.logger.logsDebug()) {
            this.logger.debug("Authenticating with credential");
        }

        // Sends nothing while disconnected; restoreState sends the stored credential on the next
        // onReady.
        sendAuthentication();

    }


    private void onDisconnectPut(final String action, final String pathString, Object data, final Firebase.CompletionListener listener){
        Map<String, Object> onDisconnectParams = new HashMap<String, Object>();

        onDisconnectParams.put("p", pathString);
        onDisconnectParams.put("d", data);

        if(this.logger.logsDebug()) {
            this.logger.debug("onDisconnect " + action + " " + onDisconnectParams);
        }

        sendRequest(action,
                onDisconnectParams,
                new ResponseHandler() {
                    @Override
                    public void onResponse(Map<String, Object> message) {
                        // A status of "ok" yields a null error; any other status becomes a
                        // FirebaseError built from the status and the "d" reason text.
                        String status = (String) message.get("s");

                        FirebaseError error =
                                status.equals("ok") ? null
                                        : FirebaseError.fromStatus(status, (String)message.get("d"));

                        if (listener != null) {
                            listener.onComplete(error, null);
                        }
                    }
                });
    }

    private void failOutstandingPuts(){
        // Removal goes through the iterator so the map can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Long, OutstandingPut>> entryIterator = this.outstandingPuts.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Long, OutstandingPut> putEntry = entryIterator.next();
            Map<String, Object> putParams = putEntry.getValue().getParams();
            // Only entries whose body carries "h" are failed with "disconnected" and removed; the
            // rest stay queued.
            if(putParams.containsKey("h")){
                // puts that carried a hash are failed instead of being retried

                 if (putEntry.getValue().getListener() != null)
                     putEntry.getValue().getListener()
                             .onComplete( FirebaseError.fromStatus("disconnected"), null);

                entryIterator.remove();
            }
        }
    }

    private void sendUnlisten(String pathString, Set<QueryParams> queryParams){
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("p",pathString);
        params.put("q", QueryParams.toObjectList(queryParams));
        // A null handler is stored, so onDataMessage finds nothing to call when the unlisten reply
        // comes back.
        sendRequest("u", params, null);
    }

    /**
     * Returns the removed registrations or null. With a query set, only that entry goes; with
     * null, every listen at the path goes. For example, removing the single set of a path drops
     * the path too, and a later call for it returns null.
     */
    private Collection<ListenRegistration> removeListen(String pathString, Set<QueryParams> queryIds) {
        if(this.logger.logsDebug()) {
            this.logger.debug("removing params: " + queryIds);
        }

        Map<Set<QueryParams>, ListenRegistration> m = this.listens.get(pathString);

        if (m != null) {
            if (queryIds != null) {
                ListenRegistration removed = m.get(queryIds);
                if (removed != null) {
                    m.remove(queryIds);

                    if (m.isEmpty()) {
                        this.listens.remove(pathString);
                    }

                    return Arrays.asList(removed);
                } else {
                    return null;
                }
            } else {
                Map<Set<QueryParams>, ListenRegistration> removed = this.listens.remove(pathString);
                return removed == null ? null : removed.values();
            }
        } else {
            return null;
        }

    }

    //
    // Server Message handling
    //
    private void handleServerMessage(final String action, Map<String, Object> body){

        if(this.logger.logsDebug()) {
            this.logger.debug("handleServerMessage: " + action + " " + body);
        }

        // "d" replaces data and "m" merges it; an empty merge map changes nothing, so it returns
        // before the delegate is called.
        if (action.equals("d") || action.equals("m")) {
            boolean isMerge = action.equals("m");
            String pathString = (String)body.get("p");
            Object payload = body.get("d");

            if(isMerge && payload instanceof Map && ((Map) payload).size()==0){
                // ignore empty merges
                if(this.logger.logsDebug()) {
                    this.logger.debug("ignoring empty merge for path " + pathString);
                }
                return;
            }

            this.delegate.onDataUpdate(pathString, payload, isMerge);

        } else if (action.equals("c")) {
            handleCancel((String)body.get("p"));

        } else if (action.equals("ac")) {
            handleAuthRevoked((String)body.get("s"), (String) body.get("d"));

        } else if (action.equals("sd")) {
            handleServerLog(body);
        } else {
            if(this.logger.logsDebug()) {
                this.logger.debug("Unrecognized action from server: " + action);
            }
        }
    }

    private void handleCancel(String pathString) {
        // The path string goes through Path so it matches the keys that listen built from
        // Path.toString; each removed listener then gets a permission_denied error.
        Collection<ListenRegistration> removedListens = this.removeListen(new Path(pathString).toString(), null);

        if (removedListens != null) {
            FirebaseError error = FirebaseError.fromStatus("permission_denied");
            for(ListenRegistration registration : removedListens){
                Firebase.CompletionListener listener = registration.getListener();
                if(listener != null)
                    listener.onComplete(error, null);
            }
        }
    }

    private void handleAuthRevoked(String status, String reason){
        // Without an authState the revocation is ignored; otherwise the listeners hear
        // onAuthRevoked and the state is dropped, so the next authenticate starts a new one.
        FirebaseError err = this.authState != null ? FirebaseError.fromStatus(status, reason) : null;
        if(err != null){
            this.authState.notifyError(err);
            this.authState = null;
        }
    }

    private void handleServerLog(Map<String, Object> body){
        this.logger.warn((String)body.get("msg"));
    }


    //
    // Auth
    //

    private void sendAuthentication(){
        // Runs only while connected and holding a credential; both authenticate and restoreState
        // rely on this check.
        if(this.connected && this.authState != null){
            Map<String, Object> params = new HashMap<String,Object>();
            params.put("cred", this.authState.getCredential());

            // The state is captured so a reply for a credential that has since been replaced can
            // be recognised and ignored on success.
            final AuthState current = this.authState;
            sendRequest("auth", params, new ResponseHandler() {
                @Override
                public void onResponse(Map<String, Object> message) {
                    String status = (String) message.get("s");


                    if (status.equals("ok")) {
                        // check if we're outdated
                        if (current.equals(authState)) {
                            delegate.onAuthResult(true);
                            authState.finishWithResult(message.get("d"));
                        }
                    } else {
                        delegate.onAuthResult(false);

                        String errorReason = (String) message.get("d");
                        // Errors are delivered to the captured state even when authState has been
                        // replaced since the request was sent.
                        current.finishWithError(FirebaseError.fromStatus(status, errorReason));
                    }
                }
            });
        }
    }


    /**
     * do all operations issued before websocket connection is established
     */
    private void restoreState(){
        if(this.logger.logsDebug()) {
            this.logger.debug("calling restore state");
        }
        // Authentication is resent before listens and puts.
        sendAuthentication();
        if(this.logger.logsDebug()) {
            this.logger.debug("outstanding listens: " + this.listens);
        }

        for(String pathString: this.listens.keySet()) {

            Map<Set<QueryParams>, ListenRegistration> queryParamsMap = this.listens.get(pathString);
            Iterator<Set<QueryParams>> iterator = queryParamsMap.keySet().iterator();
            if(this.logger.logsDebug()) {
                this.logger.debug("restoring query dict: " + queryParamsMap);
            }

            for (;iterator.hasNext();) {
                Set<QueryParams> queryParams = iterator.next();
                if(this.logger.logsDebug()) {
                    this.logger.debug("Restoring listens for " + pathString + " / "+ queryParams );
                }

                ListenRegistration registration = queryParamsMap.get(queryParams);

                if(this.logger.logsDebug()) {
                    this.logger.debug("Found listen: "+ registration + " ("+queryParamsMap+")");
                }

                // Each listen is resent with the stored query set and its original completion
                // listener.
                sendListen(pathString, registration.getQuerySet(), registration.getListener());
            }
        }


        // restore outstanding puts
        List<Long> tmpPuts = new ArrayList<Long>(this.outstandingPuts.size());
        // The ids are copied first, and the puts are resent in the key set's iteration order,
        // which a HashMap does not tie to the order of the puts.
        tmpPuts.addAll(this.outstandingPuts.keySet());

        for(int i = 0; i< tmpPuts.size(); i++)
            sendOutstandingPut(tmpPuts.get(i));

        // restore onDisconnect stuff;
        for(int i=0; i<this.onDisconnectOps.size(); i++){
            PendingOnDisconnect pOD = this.onDisconnectOps.get(i);
            onDisconnectPut(pOD.getPath(), pOD.getHash(), pOD.getData(), pOD.getListener());
        }
    }


    private void handleTimestamp(long timestampMillis) {

        if(this.logger.logsDebug()) {
            this.logger.debug("handling timestamp");
        }

        // The offset is the server time minus local time: a server stamp of 1000500 against a
        // local clock of 1000000 gives +500.
        long timestamp = timestampMillis - System.currentTimeMillis();

        Map<String, Object> updates = new HashMap<String,Object>();
        updates.put("serverTimeOffset", timestamp);
        this.delegate.onServerInfo(updates);
    }


    //
    // PUT code
    //

    private void queuePut(final String action, final String pathString, Object payload, Firebase.CompletionListener onComplete, String hash) {
        Map<String, Object> putParams = new HashMap<String, Object>();
        putParams.put("p", pathString);
        putParams.put("d",payload);
        if(hash != null){
            putParams.put("h",hash);
        }

        Long putId = nextPutId();

        // The put is stored before any send, so a connection that drops before the reply still
        // leaves it for restoreState to resend.
        this.outstandingPuts.put(putId, new OutstandingPut(action, putParams, onComplete));

        if(this.connected){
            sendOutstandingPut(putId);
        }
    }

    private long nextPutId(){
        return this.putCounter++;
    }

    private void sendOutstandingPut(final long putId){
        final OutstandingPut put = this.outstandingPuts.get(putId);

        final Firebase.CompletionListener listener = put.getListener();

        final String action = put.getAction();
        sendRequest(action,
                put.getParams(),
                new ResponseHandler() {
                    @Override
                    public void onResponse(Map<String, Object> message) {

                        if(logger.logsDebug()) {
                            logger.debug(action+" response: " + message);
                        }

                        // The reply removes the put before the listener runs; "ok" gives a null
                        // error and any other status gives an error with the "d" reason.
                        outstandingPuts.remove(putId);
                        if (listener != null) {
                            String status = (String)message.get("s");

                            if (status.equals("ok")) {
                                listener.onComplete(null, null);
                            } else {
                                listener.onComplete(FirebaseError.fromStatus(status, (String)message.get("d")), null);
                            }
                        }
                    }
                });
    }


    //
    // Listen code
    //

    private void sendListen(final String pathString, Set<QueryParams> query, final Firebase.CompletionListener listener){

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("p", pathString);
        params.put("q", QueryParams.toObjectList(query));
        // The delegate's hash of the path is sent with every listen.
        params.put("h", this.delegate.hashPath(pathString));

        sendRequest("l",
                params,
                new ResponseHandler() {
                    @Override
                    public void onResponse(Map<String, Object> response) {
                        String status = (String)response.get("s");

                        // A failed listen removes every registration at the path, not only this
                        // query set, and then reports the error.
                        if (!status.equals("ok")) {
                            // remove the listen
                            removeListen(pathString, null);
                            if (listener != null)
                                listener.onComplete(FirebaseError.fromStatus(status, (String)response.get("d")), null);

                        } else {
                            if (listener != null)
                                listener.onComplete(null, null);
                        }
                    }
                });

    }


    //
    // Request wrapper down to connection
    //


    private void sendRequest(String action, Map request, ResponseHandler fn) {

        // Each request gets the next number from requestCounter, sent as "r" with the action "a"
        // and body "b"; the handler is stored under the same number for onDataMessage to match.
        long rn = nextRequestId();

        Map<String,Object> transmission = new HashMap<String, Object>();
        transmission.put("r", rn);
        transmission.put("a", action);
        transmission.put("b", request);

        this.connection.sendRequest(transmission);
        this.responseHandlers.put(rn, fn);
    }

    private long nextRequestId(){
        return this.requestCounter++;
    }
}
