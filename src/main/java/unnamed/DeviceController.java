/*
 * Builds typed HTTP requests for a device-control service on top of the Google API JSON client
 * library. A DeviceControllerBuilder fixes the root URL, service path and batch path and creates
 * the client. Each public factory method constructs one inner request class, runs the client's
 * request initializer on it and returns it without sending it. Each inner request rejects null
 * arguments in its constructor and keeps them in @Key fields. None of the relative paths contain
 * template placeholders, so the library sends every such field as a URL query parameter, for POST
 * as well as GET. The expected order of calls is factory method, then optional set or setParameter
 * calls, then execution through the inherited request API.
 */
package unnamed;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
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
 * Outside this package, instances come from DeviceControllerBuilder.build(), since the constructor
 * is package-private. Each request it creates is an inner class bound to this instance through
 * DeviceController.this.
 */
public class DeviceController  extends AbstractGoogleJsonClient {
  static {
    // Runs once, when the class is initialized. If the library's major version is not 1, or its
    // minor version is below 15, checkArgument throws IllegalArgumentException, which surfaces as
    // ExceptionInInitializerError and leaves the class unusable. For example, 1.14 fails and 1.23
    // passes. A 2.x release also fails, because the major version must equal 1.
    Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.23.0 of the deviceController library.", GoogleUtils.VERSION);
  }
  /**
   * Hands the builder's transport, JSON factory, URLs and initializers to the base client; all
   * configuration lives in the builder, not here.
   */
  DeviceController(DeviceControllerBuilder builder) { super(builder); }
	/**
	 * The inherited initialize declares IOException. Narrowing it here lets every factory method
	 * below call it without a throws clause; a checked failure becomes an IllegalStateException
	 * that carries the original as its cause.
	 */
	@Override
	protected void initialize(AbstractGoogleClientRequest<?> request) {
		try {
			// The base implementation applies the GoogleClientRequestInitializer set on the
			// builder, if there is one; with none set, the request is left as its constructor made
			// it.
			super.initialize(request);
		} catch (IOException e) {
			// Only the request initializer runs here; it sets options and does no I/O.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The typed with* methods return DeviceControllerBuilder so calls can be chained. The
	 * overridden set* methods delegate to them, so both naming styles end in the same base setter.
	 */
	public static final class DeviceControllerBuilder extends AbstractGoogleJsonClient.Builder
	{
		/**
		 * The transport and JSON factory go straight to the base builder, and the HTTP request
		 * initializer is passed on unchanged for the HTTP requests the client will build.
		 */
		public DeviceControllerBuilder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer)
		{
		  // A request's URL is the root URL, then the service path, then the request's own
		  // relative path; for example "close" is appended after "deviceController/v1/device/".
		  // The final false turns off the legacy data-wrapper format, so JSON is not wrapped in a
		  // "data" envelope.
		  super(transport, jsonFactory, "https://home-backend.example/_ah/api/", "deviceController/v1/device/", httpRequestInitializer, false);
		  // The base constructor takes no batch path, so it is set here. The library resolves
		  // "batch" against the root URL, not the service path.
		  withBatchPath("batch");
		}
		
		/**
		 * Each call returns a new DeviceController built from the settings the builder holds at
		 * that moment.
		 */
		public DeviceController build() { return new DeviceController(this); }
		
		// The inherited setters are routed through the typed builder methods below.
		@Override
		public AbstractGoogleJsonClient.Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer requestInitializer) {
			// Callers using the base builder API and callers using the typed API reach the same
			// base setter; the object returned is this same builder.
			return withRequestInitializer(requestInitializer);
		}

		@Override
		public AbstractGoogleJsonClient.Builder setRootUrl(String rootUrl) {
			// withRootUrl calls super.setRootUrl rather than setRootUrl, so this override and the
			// typed method never call each other in a loop.
			return withRootUrl(rootUrl);
		}

		@Override
		public AbstractGoogleJsonClient.Builder setServicePath(String servicePath) {
			// Delegates for the same reason as setRootUrl. A changed service path moves every
			// relative request path below along with it.
			return withServicePath(servicePath);
		}

		@Override
		public AbstractGoogleClient.Builder setBatchPath(String batchPath) {
			// Also reached from the constructor through withBatchPath; both routes end in
			// super.setBatchPath.
			return withBatchPath(batchPath);
		}

		@Override
		public AbstractGoogleJsonClient.Builder setApplicationName(String applicationName) {
			// Forwards to withGlobalParameter, which stores the value as the application name
			// through super.setApplicationName.
			return withGlobalParameter(applicationName);
		}

		public DeviceControllerBuilder withRootUrl(String rootUrl) {
			// The base setter returns this same builder, so the cast only narrows the static type,
			// letting a chain such as withRootUrl(a).withServicePath(b) keep the typed methods.
			return (DeviceControllerBuilder)super.setRootUrl(rootUrl);
		}

		public DeviceControllerBuilder withServicePath(String servicePath) {
			// Must call super.setServicePath, not setServicePath; the override above calls this
			// method, and calling it back would recurse without end.
			return (DeviceControllerBuilder)super.setServicePath(servicePath);
		}

		public DeviceControllerBuilder withBatchPath(String batchPath) {
			// Called once by the constructor with "batch". A later call replaces that value before
			// build().
			return (DeviceControllerBuilder)super.setBatchPath(batchPath);
		}

		public DeviceControllerBuilder withGlobalParameter(String applicationName) {
			// Stores its argument only as the application name through the base setter; it sets no
			// other parameter.
			return (DeviceControllerBuilder)super.setApplicationName(applicationName);
		}

		public DeviceControllerBuilder withRequestInitializer(GoogleClientRequestInitializer requestInitializer) {
			// The initializer stored here is the one that initialize runs on every request the
			// built client's factory methods create.
			return (DeviceControllerBuilder)super.setGoogleClientRequestInitializer(requestInitializer);
		}
	}
	
	/**
	 * Nothing is sent here: the request is built and initialized, then returned for the caller to
	 * adjust and execute. A null argument throws NullPointerException from the constructor before
	 * initialize runs.
	 */
	public DeviceController.CloseDeviceRequest closeDevice(String userId, String deviceId) {
		CloseDeviceRequest request = new CloseDeviceRequest(userId, deviceId);
		initialize(request);
	    return request; 
	  }

	  /**
	   * POST to "close" with a null content object, so user_id and device_id travel only in the
	   * query string.
	   */
	  public class CloseDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		/**
		 * The explicit key makes the wire name user_id while the Java field stays userId; renaming
		 * the field does not change the request.
		 */
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		/**
		 * The checks run in argument order, so with both arguments null the message names userId.
		 * Empty strings pass, because only null is checked.
		 */
		protected CloseDeviceRequest(String userId, String deviceId) {
	      super(DeviceController.this, "POST", "close", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		/**
		 * The base set returns the wider DeviceControllerRequest type. This override routes it
		 * through setParameter, so either call updates the same request.
		 */
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public DeviceController.CloseDeviceRequest setParameter(String parameterName, Object value) { return (DeviceController.CloseDeviceRequest)super.set(parameterName, value); }
		
	  }
	  
	  /**
	   * The arguments are homeId, type, userId, in that order. closeRoom puts type last, and since
	   * all are Strings a swapped argument still compiles.
	   */
	  public DeviceController.CloseAllRequest closeAll(String homeId, String type, String userId) {
			CloseAllRequest request = new CloseAllRequest(homeId, type, userId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/close". It carries home_id and type with no device_id or room_id, the same
	   * three parameters as openAll, turnOffAll and turnOnAll.
	   */
	  public class CloseAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
				
		/**
		 * homeId is checked first. A null type with a valid homeId fails on the second check, and
		 * userId is not examined.
		 */
		protected CloseAllRequest(String homeId, String type, String userId) {
	      super(DeviceController.this, "POST", "all/close", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		/**
		 * Same pattern as CloseDeviceRequest.setParameter: it goes to super.set and narrows the
		 * result to CloseAllRequest for chaining.
		 */
		public CloseAllRequest setParameter(String parameterName, Object value) { return (CloseAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, type. It differs from closeAll's homeId,
	   * type, userId, so callers converting between the two must reorder the arguments.
	   */
	  public DeviceController.CloseRoomRequest closeRoom(String homeId, String userId, String roomId, String type) {
			CloseRoomRequest request = new CloseRoomRequest(homeId, userId, roomId, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/close". room_id together with home_id selects the room, and type goes
	   * alongside as a plain query value.
	   */
	  public class CloseRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String type;
				
		/**
		 * All four values are required. A request without a room_id cannot be built here and must
		 * use closeAll instead.
		 */
		protected CloseRoomRequest(String homeId, String userId, String roomId, String type) {
	      super(DeviceController.this, "POST", "room/close", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public CloseRoomRequest setParameter(String parameterName, Object value) { return (CloseRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Builds a GET for "musicplayer/album/track". accountBrand comes first here, while
	   * artistTrack takes artistId first, so mind the order when calling either.
	   */
	  public DeviceController.AlbumTrackRequest albumTrack(String accountBrand, String albumId, String userId, String deviceId) {
			AlbumTrackRequest request = new AlbumTrackRequest(accountBrand, albumId, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET with four required query parameters: account_brand, album_id, user_id and device_id.
	   */
	  public class AlbumTrackRequest extends DeviceControllerRequest<ResponseWrapper> {
		/**
		 * The wire name account_brand is shared with every musicplayer request in this class.
		 */
		@Key("account_brand")
		private String accountBrand;
		@Key("album_id")
		private String albumId;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected AlbumTrackRequest(String accountBrand, String albumId, String userId, String deviceId) {
	      // GET here, unlike the POST commands above; the null content means nothing is sent in a
	      // body either way.
	      super(DeviceController.this, "GET", "musicplayer/album/track", null, ResponseWrapper.class);
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.albumId = Preconditions.checkNotNull(albumId, "Required parameter albumId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public AlbumTrackRequest setParameter(String parameterName, Object value) { return (AlbumTrackRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is artistId, userId, accountBrand, deviceId. All are Strings, so the
	   * compiler does not catch a transposition with albumTrack's order.
	   */
	  public DeviceController.ArtistTrackRequest artistTrack(String artistId, String userId, String accountBrand, String deviceId) {
			ArtistTrackRequest request = new ArtistTrackRequest(artistId, userId, accountBrand, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "musicplayer/artist/track", which differs from the album variant only in sending
	   * artist_id where that sends album_id.
	   */
	  public class ArtistTrackRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("artist_id")
		private String artistId;
		@Key("user_id")
		private String userId;
		@Key("account_brand")
		private String accountBrand;
		@Key("device_id")
		private String deviceId;
				
		protected ArtistTrackRequest(String artistId, String userId, String accountBrand, String deviceId) {
	      // Each argument is checked before the next is stored. The first null throws, and nothing
	      // is initialized or sent.
	      super(DeviceController.this, "GET", "musicplayer/artist/track", null, ResponseWrapper.class);
	      this.artistId = Preconditions.checkNotNull(artistId, "Required parameter artistId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public ArtistTrackRequest setParameter(String parameterName, Object value) { return (ArtistTrackRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Builds a GET for "getdata". The data argument is a free-form string sent as the "data"
	   * query parameter without any format check here.
	   */
	  public DeviceController.GetDataRequest getData(String data, String userId, String deviceId) {
			GetDataRequest request = new GetDataRequest(data, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * Its three parameters, data, user_id and device_id, are a subset of GetDataParamRequest's
	   * four.
	   */
	  public class GetDataRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key
		private String data;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		/**
		 * An empty data string passes the check and is sent as an empty query value.
		 */
		protected GetDataRequest(String data, String userId, String deviceId) {
	      super(DeviceController.this, "GET", "getdata", null, ResponseWrapper.class);
	      this.data = Preconditions.checkNotNull(data, "Required parameter data must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public GetDataRequest setParameter(String parameterName, Object value) { return (GetDataRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Same as getData plus a param value. The argument order is data, userId, param, deviceId,
	   * with param between two IDs.
	   */
	  public DeviceController.GetDataParamRequest getDataParam(String data, String userId, String param, String deviceId) {
			GetDataParamRequest request = new GetDataParamRequest(data, userId, param, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "getdataparam". It carries the same four fields as UpdateSettingsRequest, which
	   * uses POST to "updatesettings".
	   */
	  public class GetDataParamRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key
		private String data;
		@Key("user_id")
		private String userId;
		@Key
		private String param;
		@Key("device_id")
		private String deviceId;
				
		protected GetDataParamRequest(String data, String userId, String param, String deviceId) {
	      super(DeviceController.this, "GET", "getdataparam", null, ResponseWrapper.class);
	      this.data = Preconditions.checkNotNull(data, "Required parameter data must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.param = Preconditions.checkNotNull(param, "Required parameter param must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public GetDataParamRequest setParameter(String parameterName, Object value) { return (GetDataParamRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Builds a GET for "musicplayer/track/saved". It names no track, album or playlist, only the
	   * account brand, user and device.
	   */
	  public DeviceController.SavedTrackRequest savedTrack(String accountBrand, String userId, String deviceId) {
			SavedTrackRequest request = new SavedTrackRequest(accountBrand, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * Three required query parameters. Any further option has to be added through setParameter.
	   */
	  public class SavedTrackRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("account_brand")
		private String accountBrand;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected SavedTrackRequest(String accountBrand, String userId, String deviceId) {
	      // The relative path has two segments after musicplayer, and the library appends it to
	      // the service path unchanged.
	      super(DeviceController.this, "GET", "musicplayer/track/saved", null, ResponseWrapper.class);
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SavedTrackRequest setParameter(String parameterName, Object value) { return (SavedTrackRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Builds a GET for "getstatus" with only userId and deviceId; nothing else about the request
	   * varies.
	   */
	  public DeviceController.GetStatusRequest getStatus(String userId, String deviceId) {
			GetStatusRequest request = new GetStatusRequest(userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * The smallest GET in this class, carrying just user_id and device_id in the query string.
	   */
	  public class GetStatusRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected GetStatusRequest(String userId, String deviceId) {
	      // GET, so repeating this request changes nothing on the client side; the response is
	      // parsed as ResponseWrapper like every other request here.
	      super(DeviceController.this, "GET", "getstatus", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public GetStatusRequest setParameter(String parameterName, Object value) { return (GetStatusRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is accountBrand, trackId, userId, deviceId, matching albumTrack's
	   * pattern with trackId in the second position.
	   */
	  public DeviceController.GetTrackRequest getTrack(String accountBrand, String trackId, String userId, String deviceId) {
			GetTrackRequest request = new GetTrackRequest(accountBrand, trackId, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "musicplayer/track", naming one track by track_id.
	   */
	  public class GetTrackRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("account_brand")
		private String accountBrand;
		/**
		 * Sent as track_id. This field has no counterpart in the other musicplayer requests.
		 */
		@Key("track_id")
		private String trackId;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected GetTrackRequest(String accountBrand, String trackId, String userId, String deviceId) {
	      super(DeviceController.this, "GET", "musicplayer/track", null, ResponseWrapper.class);
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.trackId = Preconditions.checkNotNull(trackId, "Required parameter trackId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public GetTrackRequest setParameter(String parameterName, Object value) { return (GetTrackRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Takes five Strings: playlistId, accountBrand, playlistOwnerId, userId, deviceId. A
	   * playlist is named by both its ID and its owner's ID.
	   */
	  public DeviceController.UserPlaylistTrackRequest userPlaylistTrack(String playlistId, String accountBrand, String playlistOwnerId, String userId, String deviceId) {
			UserPlaylistTrackRequest request = new UserPlaylistTrackRequest(playlistId, accountBrand, playlistOwnerId, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "musicplayer/user/playlist/track", the only musicplayer request with five query
	   * parameters.
	   */
	  public class UserPlaylistTrackRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("playlist_id")
		private String playlistId;
		@Key("account_brand")
		private String accountBrand;
		/**
		 * playlist_owner_id is a separate value from user_id; both are required and both are sent.
		 */
		@Key("playlist_owner_id")
		private String playlistOwnerId;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected UserPlaylistTrackRequest(String playlistId, String accountBrand, String playlistOwnerId, String userId, String deviceId) {
	      // All five checks must pass before the request exists. A null playlistOwnerId throws
	      // after playlistId and accountBrand have already been stored in the discarded object.
	      super(DeviceController.this, "GET", "musicplayer/user/playlist/track", null, ResponseWrapper.class);
	      this.playlistId = Preconditions.checkNotNull(playlistId, "Required parameter playlistId must be specified.");
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.playlistOwnerId = Preconditions.checkNotNull(playlistOwnerId, "Required parameter playlistOwnerId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public UserPlaylistTrackRequest setParameter(String parameterName, Object value) { return (UserPlaylistTrackRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is accountUserId, accountBrand, userId, deviceId, and it carries two
	   * distinct user identifiers.
	   */
	  public DeviceController.UserPlaylistRequest userPlaylist(String accountUserId, String accountBrand, String userId, String deviceId) {
			UserPlaylistRequest request = new UserPlaylistRequest(accountUserId, accountBrand, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "musicplayer/user/playlist". account_user_id and user_id are sent as separate query
	   * parameters.
	   */
	  public class UserPlaylistRequest extends DeviceControllerRequest<ResponseWrapper> {
		/**
		 * Sent as account_user_id, a different key from the user_id field below.
		 */
		@Key("account_user_id")
		private String accountUserId;
		@Key("account_brand")
		private String accountBrand;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected UserPlaylistRequest(String accountUserId, String accountBrand, String userId, String deviceId) {
	      super(DeviceController.this, "GET", "musicplayer/user/playlist", null, ResponseWrapper.class);
	      this.accountUserId = Preconditions.checkNotNull(accountUserId, "Required parameter accountUserId must be specified.");
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public UserPlaylistRequest setParameter(String parameterName, Object value) { return (UserPlaylistRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The counterpart of closeDevice, with identical arguments and checks; only the relative
	   * path "open" differs.
	   */
	  public DeviceController.OpenDeviceRequest openDevice(String userId, String deviceId) {
			OpenDeviceRequest request = new OpenDeviceRequest(userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "open" with user_id and device_id in the query string and no body.
	   */
	  public class OpenDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected OpenDeviceRequest(String userId, String deviceId) {
	      // Changing "open" here changes only this request, because each inner class carries its
	      // own relative path.
	      super(DeviceController.this, "POST", "open", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public OpenDeviceRequest setParameter(String parameterName, Object value) { return (OpenDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Same argument order as closeAll, namely homeId, type, userId.
	   */
	  public DeviceController.OpenAllRequest openAll(String homeId, String type, String userId) {
			OpenAllRequest request = new OpenAllRequest(homeId, type, userId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/open", with parameters identical to CloseAllRequest.
	   */
	  public class OpenAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
				
		protected OpenAllRequest(String homeId, String type, String userId) {
	      // Every field is required. Optional values can only be attached afterwards through
	      // setParameter.
	      super(DeviceController.this, "POST", "all/open", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public OpenAllRequest setParameter(String parameterName, Object value) { return (OpenAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Same argument order as closeRoom: homeId, userId, roomId, type.
	   */
	  public DeviceController.OpenRoomRequest openRoom(String homeId, String userId, String roomId, String type) {
			OpenRoomRequest request = new OpenRoomRequest(homeId, userId, roomId, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/open", with the same four fields as CloseRoomRequest.
	   */
	  public class OpenRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String type;
				
		protected OpenRoomRequest(String homeId, String userId, String roomId, String type) {
	      // As in the other room requests, type is checked last, so a null type is reported only
	      // after the three IDs pass.
	      super(DeviceController.this, "POST", "room/open", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public OpenRoomRequest setParameter(String parameterName, Object value) { return (OpenRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * query comes first, followed by the same accountBrand, userId, deviceId triple as the other
	   * musicplayer requests.
	   */
	  public DeviceController.SearchMusicRequest searchMusic(String query, String accountBrand, String userId, String deviceId) {
			SearchMusicRequest request = new SearchMusicRequest(query, accountBrand, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * GET to "musicplayer/search". The search text is sent as a URL query parameter, and the
	   * library percent-encodes characters such as spaces.
	   */
	  public class SearchMusicRequest extends DeviceControllerRequest<ResponseWrapper> {
		/**
		 * The wire name is "query", taken from the field name.
		 */
		@Key
		private String query;
		@Key("account_brand")
		private String accountBrand;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected SearchMusicRequest(String query, String accountBrand, String userId, String deviceId) {
	      // An empty query string passes the null check and is sent as an empty value.
	      super(DeviceController.this, "GET", "musicplayer/search", null, ResponseWrapper.class);
	      this.query = Preconditions.checkNotNull(query, "Required parameter query must be specified.");
	      this.accountBrand = Preconditions.checkNotNull(accountBrand, "Required parameter accountBrand must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SearchMusicRequest setParameter(String parameterName, Object value) { return (SearchMusicRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * color comes first and is a String. It is sent exactly as given, with no parsing or format
	   * check in this class.
	   */
	  public DeviceController.SetColorsDeviceRequest setColorsDevice(String color, String userId, String deviceId) {
			SetColorsDeviceRequest request = new SetColorsDeviceRequest(color, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setcolors" for one device, with color, user_id and device_id.
	   */
	  public class SetColorsDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key
		private String color;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected SetColorsDeviceRequest(String color, String userId, String deviceId) {
	      // The null check is the only validation, so a malformed color reaches the service
	      // unchanged.
	      super(DeviceController.this, "POST", "setcolors", null, ResponseWrapper.class);
	      this.color = Preconditions.checkNotNull(color, "Required parameter color must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetColorsDeviceRequest setParameter(String parameterName, Object value) { return (SetColorsDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, color, userId, type. It differs from the other "all"
	   * factories, which put type second.
	   */
	  public DeviceController.SetColorsAllRequest setColorsAll(String homeId, String color, String userId, String type) {
			SetColorsAllRequest request = new SetColorsAllRequest(homeId, color, userId, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/setcolors". It combines the home-wide fields with color.
	   */
	  public class SetColorsAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String color;
		@Key("user_id")
		private String userId;
		/**
		 * Sent as "type". In this class it comes after user_id in the parameter list but is
		 * declared last.
		 */
		@Key
		private String type;
				
		protected SetColorsAllRequest(String homeId, String color, String userId, String type) {
	      super(DeviceController.this, "POST", "all/setcolors", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.color = Preconditions.checkNotNull(color, "Required parameter color must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetColorsAllRequest setParameter(String parameterName, Object value) { return (SetColorsAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, color, type, with color just before type.
	   */
	  public DeviceController.SetColorsRoomRequest setColorsRoom(String homeId, String userId, String roomId, String color, String type) {
			SetColorsRoomRequest request = new SetColorsRoomRequest(homeId, userId, roomId, color, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/setcolors" with five required query parameters.
	   */
	  public class SetColorsRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String color;
		@Key
		private String type;
				
		protected SetColorsRoomRequest(String homeId, String userId, String roomId, String color, String type) {
	      // Five checks in sequence; a null color is reported before type is examined.
	      super(DeviceController.this, "POST", "room/setcolors", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.color = Preconditions.checkNotNull(color, "Required parameter color must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetColorsRoomRequest setParameter(String parameterName, Object value) { return (SetColorsRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * temperature is a boxed Double. An int literal such as 22 does not compile here, because
	   * Java will not widen and box in one step, so callers pass 22.0 or a Double.
	   */
	  public DeviceController.SetCoolTemperatureDeviceRequest setCoolTemperatureDevice(String userId, Double temperature, String deviceId) {
			SetCoolTemperatureDeviceRequest request = new SetCoolTemperatureDeviceRequest(userId, temperature, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setcooltemperature". The Double is written into the query string in its decimal
	   * text form, so 21.5 is sent as "21.5" and 22.0 as "22.0".
	   */
	  public class SetCoolTemperatureDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		/**
		 * Boxed so that checkNotNull can reject a missing value; no range is enforced, so negative
		 * or very large numbers are sent as given.
		 */
		@Key
		private Double temperature;
		@Key("device_id")
		private String deviceId;
				
		protected SetCoolTemperatureDeviceRequest(String userId, Double temperature, String deviceId) {
	      super(DeviceController.this, "POST", "setcooltemperature", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetCoolTemperatureDeviceRequest setParameter(String parameterName, Object value) { return (SetCoolTemperatureDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId, temperature, the same as
	   * setHeatTemperatureAll.
	   */
	  public DeviceController.SetCoolTemperatureAllRequest setCoolTemperatureAll(String homeId, String type, String userId, Double temperature) {
			SetCoolTemperatureAllRequest request = new SetCoolTemperatureAllRequest(homeId, type, userId, temperature);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/setcooltemperature", with the home-wide fields plus a Double temperature.
	   */
	  public class SetCoolTemperatureAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
		@Key
		private Double temperature;
				
		/**
		 * The temperature is checked last; a null Double throws NullPointerException rather than
		 * being unboxed.
		 */
		protected SetCoolTemperatureAllRequest(String homeId, String type, String userId, Double temperature) {
	      super(DeviceController.this, "POST", "all/setcooltemperature", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetCoolTemperatureAllRequest setParameter(String parameterName, Object value) { return (SetCoolTemperatureAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, temperature, type, matching
	   * setHeatTemperatureRoom.
	   */
	  public DeviceController.SetCoolTemperatureRoomRequest setCoolTemperatureRoom(String homeId, String userId, String roomId, Double temperature, String type) {
			SetCoolTemperatureRoomRequest request = new SetCoolTemperatureRoomRequest(homeId, userId, roomId, temperature, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/setcooltemperature" with five query parameters, four of them Strings.
	   */
	  public class SetCoolTemperatureRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private Double temperature;
		@Key
		private String type;
				
		protected SetCoolTemperatureRoomRequest(String homeId, String userId, String roomId, Double temperature, String type) {
	      // The only non-String field is temperature, so it is the one argument a caller cannot
	      // swap with the IDs without a compile error.
	      super(DeviceController.this, "POST", "room/setcooltemperature", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetCoolTemperatureRoomRequest setParameter(String parameterName, Object value) { return (SetCoolTemperatureRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Unlike the other temperature factories, temperature is a String here, so any text, numeric
	   * or not, is accepted and sent verbatim.
	   */
	  public DeviceController.SetHeatCoolTemperatureRequest setHeatCoolTemperature(String userId, String temperature, String deviceId) {
			SetHeatCoolTemperatureRequest request = new SetHeatCoolTemperatureRequest(userId, temperature, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setheatcooltemperature" for a single device. No home or room variant is defined
	   * in this class.
	   */
	  public class SetHeatCoolTemperatureRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		/**
		 * A String field, so the value is sent exactly as passed, with no decimal formatting as
		 * with the Double fields.
		 */
		@Key
		private String temperature;
		@Key("device_id")
		private String deviceId;
				
		protected SetHeatCoolTemperatureRequest(String userId, String temperature, String deviceId) {
	      super(DeviceController.this, "POST", "setheatcooltemperature", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetHeatCoolTemperatureRequest setParameter(String parameterName, Object value) { return (SetHeatCoolTemperatureRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Mirrors setCoolTemperatureDevice with a Double temperature; only the relative path
	   * differs.
	   */
	  public DeviceController.SetHeatTemperatureDeviceRequest setHeatTemperatureDevice(String userId, Double temperature, String deviceId) {
			SetHeatTemperatureDeviceRequest request = new SetHeatTemperatureDeviceRequest(userId, temperature, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setheattemperature" with user_id, temperature and device_id.
	   */
	  public class SetHeatTemperatureDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key
		private Double temperature;
		@Key("device_id")
		private String deviceId;
				
		protected SetHeatTemperatureDeviceRequest(String userId, Double temperature, String deviceId) {
	      // Swapping "setheattemperature" with the cool path would send the value to the other
	      // command without any compile-time sign.
	      super(DeviceController.this, "POST", "setheattemperature", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetHeatTemperatureDeviceRequest setParameter(String parameterName, Object value) { return (SetHeatTemperatureDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId, temperature, matching the cool "all" variant.
	   */
	  public DeviceController.SetHeatTemperatureAllRequest setHeatTemperatureAll(String homeId, String type, String userId, Double temperature) {
			SetHeatTemperatureAllRequest request = new SetHeatTemperatureAllRequest(homeId, type, userId, temperature);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/setheattemperature" with the home-wide fields plus a Double temperature.
	   */
	  public class SetHeatTemperatureAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
		@Key
		private Double temperature;
				
		protected SetHeatTemperatureAllRequest(String homeId, String type, String userId, Double temperature) {
	      // There are four required values, and the Double has no range check before sending.
	      super(DeviceController.this, "POST", "all/setheattemperature", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetHeatTemperatureAllRequest setParameter(String parameterName, Object value) { return (SetHeatTemperatureAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, temperature, type.
	   */
	  public DeviceController.SetHeatTemperatureRoomRequest setHeatTemperatureRoom(String homeId, String userId, String roomId, Double temperature, String type) {
			SetHeatTemperatureRoomRequest request = new SetHeatTemperatureRoomRequest(homeId, userId, roomId, temperature, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/setheattemperature", parallel to SetCoolTemperatureRoomRequest.
	   */
	  public class SetHeatTemperatureRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private Double temperature;
		@Key
		private String type;
				
		protected SetHeatTemperatureRoomRequest(String homeId, String userId, String roomId, Double temperature, String type) {
	      // Each of the five arguments is checked in turn, and the first null stops construction.
	      super(DeviceController.this, "POST", "room/setheattemperature", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.temperature = Preconditions.checkNotNull(temperature, "Required parameter temperature must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetHeatTemperatureRoomRequest setParameter(String parameterName, Object value) { return (SetHeatTemperatureRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * level is a boxed Integer and comes first. For example, setLevelDevice(75, u, d) sends
	   * level=75.
	   */
	  public DeviceController.SetLevelDeviceRequest setLevelDevice(Integer level, String userId, String deviceId) {
			SetLevelDeviceRequest request = new SetLevelDeviceRequest(level, userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setlevel" for a single device.
	   */
	  public class SetLevelDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		/**
		 * No range is enforced, so 0, negative values or values above 100 are sent unchanged.
		 */
		@Key
		private Integer level;
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected SetLevelDeviceRequest(Integer level, String userId, String deviceId) {
	      super(DeviceController.this, "POST", "setlevel", null, ResponseWrapper.class);
	      this.level = Preconditions.checkNotNull(level, "Required parameter level must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetLevelDeviceRequest setParameter(String parameterName, Object value) { return (SetLevelDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId, level, with the level last, unlike the device
	   * variant where it comes first.
	   */
	  public DeviceController.SetLevelAllRequest setLevelAll(String homeId, String type, String userId, Integer level) {
			SetLevelAllRequest request = new SetLevelAllRequest(homeId, type, userId, level);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/setlevel" with three String fields and one Integer.
	   */
	  public class SetLevelAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
		@Key
		private Integer level;
				
		protected SetLevelAllRequest(String homeId, String type, String userId, Integer level) {
	      // A null level throws NullPointerException here instead of being unboxed later.
	      super(DeviceController.this, "POST", "all/setlevel", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.level = Preconditions.checkNotNull(level, "Required parameter level must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetLevelAllRequest setParameter(String parameterName, Object value) { return (SetLevelAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, type, roomId, level. Here type comes before roomId,
	   * the reverse of the other room factories, and since both are Strings a swap compiles.
	   */
	  public DeviceController.SetLevelRoomRequest setLevelRoom(String homeId, String userId, String type, String roomId, Integer level) {
			SetLevelRoomRequest request = new SetLevelRoomRequest(homeId, userId, type, roomId, level);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/setlevel". The declaration order of the fields matches this class's unusual
	   * argument order.
	   */
	  public class SetLevelRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key
		private String type;
		@Key("room_id")
		private String roomId;
		@Key
		private Integer level;
				
		protected SetLevelRoomRequest(String homeId, String userId, String type, String roomId, Integer level) {
	      // Because type is checked before roomId here, a call with both null reports type first.
	      super(DeviceController.this, "POST", "room/setlevel", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.level = Preconditions.checkNotNull(level, "Required parameter level must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetLevelRoomRequest setParameter(String parameterName, Object value) { return (SetLevelRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * mode sits between userId and deviceId. It is a String passed through without checking it
	   * against any set of values.
	   */
	  public DeviceController.SetModeDeviceRequest setModeDevice(String userId, String mode, String deviceId) {
			SetModeDeviceRequest request = new SetModeDeviceRequest(userId, mode, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "setmode" for one device.
	   */
	  public class SetModeDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key
		private String mode;
		@Key("device_id")
		private String deviceId;
				
		protected SetModeDeviceRequest(String userId, String mode, String deviceId) {
	      // Only nullness is checked; an unknown mode string reaches the service unchanged.
	      super(DeviceController.this, "POST", "setmode", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetModeDeviceRequest setParameter(String parameterName, Object value) { return (SetModeDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId, mode, with mode last like the other "all"
	   * factories' value arguments.
	   */
	  public DeviceController.SetModeAllRequest setModeAll(String homeId, String type, String userId, String mode) {
			SetModeAllRequest request = new SetModeAllRequest(homeId, type, userId, mode);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/setmode" with four String fields. Every argument can be transposed without a
	   * compile error.
	   */
	  public class SetModeAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
		@Key
		private String mode;
				
		protected SetModeAllRequest(String homeId, String type, String userId, String mode) {
	      // The four checks run in field order, and the message names the first null argument.
	      super(DeviceController.this, "POST", "all/setmode", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetModeAllRequest setParameter(String parameterName, Object value) { return (SetModeAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, mode, type.
	   */
	  public DeviceController.SetModeRoomRequest setModeRoom(String homeId, String userId, String roomId, String mode, String type) {
			SetModeRoomRequest request = new SetModeRoomRequest(homeId, userId, roomId, mode, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/setmode" with five query parameters.
	   */
	  public class SetModeRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String mode;
		@Key
		private String type;
				
		protected SetModeRoomRequest(String homeId, String userId, String roomId, String mode, String type) {
	      // mode is checked before type, following the argument order.
	      super(DeviceController.this, "POST", "room/setmode", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.mode = Preconditions.checkNotNull(mode, "Required parameter mode must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public SetModeRoomRequest setParameter(String parameterName, Object value) { return (SetModeRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * Takes only userId and deviceId, like turnOnDevice.
	   */
	  public DeviceController.TurnOffDeviceRequest turnOffDevice(String userId, String deviceId) {
			TurnOffDeviceRequest request = new TurnOffDeviceRequest(userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "turnoff" with no value argument; the path alone selects the command.
	   */
	  public class TurnOffDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected TurnOffDeviceRequest(String userId, String deviceId) {
	      // There is no body and no value field, so two IDs are all the service receives besides
	      // any parameters set later.
	      super(DeviceController.this, "POST", "turnoff", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOffDeviceRequest setParameter(String parameterName, Object value) { return (TurnOffDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId, the same as closeAll and openAll.
	   */
	  public DeviceController.TurnOffAllRequest turnOffAll(String homeId, String type, String userId) {
			TurnOffAllRequest request = new TurnOffAllRequest(homeId, type, userId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/turnoff" with home_id, type and user_id.
	   */
	  public class TurnOffAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
				
		protected TurnOffAllRequest(String homeId, String type, String userId) {
	      // There is no room or device ID; the request addresses what home_id and type select.
	      super(DeviceController.this, "POST", "all/turnoff", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOffAllRequest setParameter(String parameterName, Object value) { return (TurnOffAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, type, matching the other room on/off
	   * factories.
	   */
	  public DeviceController.TurnOffRoomRequest turnOffRoom(String homeId, String userId, String roomId, String type) {
			TurnOffRoomRequest request = new TurnOffRoomRequest(homeId, userId, roomId, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/turnoff" with four String query parameters.
	   */
	  public class TurnOffRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String type;
				
		protected TurnOffRoomRequest(String homeId, String userId, String roomId, String type) {
	      // type is checked last, after the three identifiers.
	      super(DeviceController.this, "POST", "room/turnoff", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOffRoomRequest setParameter(String parameterName, Object value) { return (TurnOffRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The counterpart of turnOffDevice with the same two required IDs.
	   */
	  public DeviceController.TurnOnDeviceRequest turnOnDevice(String userId, String deviceId) {
			TurnOnDeviceRequest request = new TurnOnDeviceRequest(userId, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "turnon" with user_id and device_id.
	   */
	  public class TurnOnDeviceRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("user_id")
		private String userId;
		@Key("device_id")
		private String deviceId;
				
		protected TurnOnDeviceRequest(String userId, String deviceId) {
	      // Only the relative path separates this from TurnOffDeviceRequest, so editing it changes
	      // which command is sent.
	      super(DeviceController.this, "POST", "turnon", null, ResponseWrapper.class);
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOnDeviceRequest setParameter(String parameterName, Object value) { return (TurnOnDeviceRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, type, userId.
	   */
	  public DeviceController.TurnOnAllRequest turnOnAll(String homeId, String type, String userId) {
			TurnOnAllRequest request = new TurnOnAllRequest(homeId, type, userId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "all/turnon", with fields identical to TurnOffAllRequest.
	   */
	  public class TurnOnAllRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key
		private String type;
		@Key("user_id")
		private String userId;
				
		protected TurnOnAllRequest(String homeId, String type, String userId) {
	      // All three arguments are required, and none is checked beyond null.
	      super(DeviceController.this, "POST", "all/turnon", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOnAllRequest setParameter(String parameterName, Object value) { return (TurnOnAllRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The argument order is homeId, userId, roomId, type.
	   */
	  public DeviceController.TurnOnRoomRequest turnOnRoom(String homeId, String userId, String roomId, String type) {
			TurnOnRoomRequest request = new TurnOnRoomRequest(homeId, userId, roomId, type);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "room/turnon", with the same four fields as TurnOffRoomRequest.
	   */
	  public class TurnOnRoomRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key("home_id")
		private String homeId;
		@Key("user_id")
		private String userId;
		@Key("room_id")
		private String roomId;
		@Key
		private String type;
				
		protected TurnOnRoomRequest(String homeId, String userId, String roomId, String type) {
	      // A room-level request needs home_id and room_id together; neither can be omitted.
	      super(DeviceController.this, "POST", "room/turnon", null, ResponseWrapper.class);
	      this.homeId = Preconditions.checkNotNull(homeId, "Required parameter homeId must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.roomId = Preconditions.checkNotNull(roomId, "Required parameter roomId must be specified.");
	      this.type = Preconditions.checkNotNull(type, "Required parameter type must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		public TurnOnRoomRequest setParameter(String parameterName, Object value) { return (TurnOnRoomRequest)super.set(parameterName, value); }
	  }
	  
	  /**
	   * The arguments data, userId, param, deviceId follow getDataParam's order, but this request
	   * uses POST.
	   */
	  public DeviceController.UpdateSettingsRequest updateSettings(String data, String userId, String param, String deviceId) {
			UpdateSettingsRequest request = new UpdateSettingsRequest(data, userId, param, deviceId);
			initialize(request);
		    return request; 
	  }

	  /**
	   * POST to "updatesettings". Even as a POST, data and param go in the query string, because
	   * the content object is null.
	   */
	  public class UpdateSettingsRequest extends DeviceControllerRequest<ResponseWrapper> {
		@Key
		private String data;
		@Key("user_id")
		private String userId;
		/**
		 * Sent as "param"; both data and param are free-form strings with no format check here.
		 */
		@Key
		private String param;
		@Key("device_id")
		private String deviceId;
				
		protected UpdateSettingsRequest(String data, String userId, String param, String deviceId) {
	      // Four null checks; an empty data or param string is accepted and sent as an empty
	      // value.
	      super(DeviceController.this, "POST", "updatesettings", null, ResponseWrapper.class);
	      this.data = Preconditions.checkNotNull(data, "Required parameter data must be specified.");
	      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
	      this.param = Preconditions.checkNotNull(param, "Required parameter param must be specified.");
	      this.deviceId = Preconditions.checkNotNull(deviceId, "Required parameter deviceId must be specified.");
	    }
		
		@Override
		public DeviceControllerRequest<ResponseWrapper> set(String parameterName, Object value) { return setParameter(parameterName, value); }
		
		/**
		 * Same narrowing pattern as every request class here: super.set adds or replaces the
		 * parameter, and the cast keeps the chain typed as UpdateSettingsRequest.
		 */
		public UpdateSettingsRequest setParameter(String parameterName, Object value) { return (UpdateSettingsRequest)super.set(parameterName, value); }
	  }
}
