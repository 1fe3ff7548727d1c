package unnamed;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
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
 * Service definition for PaymentController (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class PaymentController extends AbstractGoogleJsonClient {

  static {
    // Runs once, when the class loads. It accepts only major version 1 with minor 15 or above:
    // 1.14 fails, 1.23 passes, and 2.0 fails too, because the major must equal 1. If the check
    // throws, the class fails to initialize and no client can be built.
    Preconditions.checkArgument(
        GoogleUtils.MAJOR_VERSION.intValue() == 1 && GoogleUtils.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.23.0 of the paymentController library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://payments-backend.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "paymentController/v1/payment/";

  /**
   * @param builder builder
   */
  PaymentController(Builder builder) {
    super(builder);
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) {
    // Adds nothing to the base initialization. Every factory below still calls it, so any step
    // added here reaches all requests.
    try {
      super.initialize(httpClientRequest);
    } catch (IOException e) {
      // Only the request initializer runs here; it sets options and does no I/O.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Creates and initializes a request for the "checkout" method.
   *
   * @param currency the currency
   * @return the request
   */
  public PaymentController.Checkout checkout(String currency) {
    PaymentController.Checkout result = new PaymentController.Checkout(currency);
    // Each factory runs initialize before returning, so the request carries the client's setup. A
    // null currency is rejected earlier, by the Checkout constructor.
    initialize(result);
    return result;
  }

  /**
   * Creates and initializes a request for the "getcoupons" method.
   *
   * @return the request
   */
  public PaymentController.GetCoupons getCoupons() {
    PaymentController.GetCoupons result = new PaymentController.GetCoupons();
    initialize(result);
    return result;
  }

  /**
   * Creates and initializes a request for the "getorder" method.
   *
   * @param userId the user id
   * @return the request
   */
  public PaymentController.GetOrder getOrder(String userId) {
    PaymentController.GetOrder result = new PaymentController.GetOrder(userId);
    initialize(result);
    return result;
  }

  /**
   * Creates and initializes a request for the "makepayment" method.
   *
   * @param nonce the nonce
   * @param skuArray the SKU array
   * @param amount the amount
   * @param userId the user id
   * @param currency the currency
   * @return the request
   */
  public PaymentController.MakePayment makePayment(String nonce, String skuArray, String amount, String userId, String currency) {
    // All five arguments are required, and a null in any one fails in the constructor before
    // initialize runs. amount is a String, so no numeric check happens here.
    PaymentController.MakePayment result = new PaymentController.MakePayment(nonce, skuArray, amount, userId, currency);
    initialize(result);
    return result;
  }

  /**
   * Creates and initializes a request for the "orderpurchased" method.
   *
   * @param orderId the order id
   * @param purchased the purchased flag
   * @return the request
   */
  public PaymentController.OrderPurchased getOrderPurchased(String orderId, Boolean purchased) {
    // Despite the get prefix, this builds an orderpurchased GET request like the other factories.
    // purchased must be non-null, but Boolean.FALSE is accepted.
    PaymentController.OrderPurchased result = new PaymentController.OrderPurchased(orderId, purchased);
    initialize(result);
    return result;
  }

  /**
   * Builder for {@link PaymentController}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
                   HttpRequestInitializer httpRequestInitializer) {
      // Starts from DEFAULT_ROOT_URL and DEFAULT_SERVICE_PATH. setRootUrl and setServicePath can
      // replace either after construction.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Runs after super, so the batch path is set on a fully constructed builder. A later
      // setBatchPath call replaces it.
      setBatchPath("batch");
    }

    /** Builds a new instance of {@link PaymentController}. */
    public PaymentController build() {
      return new PaymentController(this);
    }

    /**
     * Typed setters call super, never the overridden names. rootUrl and withRootUrl both route
     * back here, so calling them through this would recurse without end. The cast assumes the base
     * returns this builder.
     */
    public PaymentController.Builder setRootUrl(String rootUrl) {
      return (PaymentController.Builder) super.setRootUrl(rootUrl);
    }

    public PaymentController.Builder setServicePath(String servicePath) {
      return (PaymentController.Builder) super.setServicePath(servicePath);
    }

    public PaymentController.Builder setBatchPath(String batchPath) {
      // Uses super.setBatchPath, not withBatchPath, because withBatchPath is written to call
      // this method.
      return (PaymentController.Builder) super.setBatchPath(batchPath);
    }

    public PaymentController.Builder setClientRequestInitializer(GoogleClientRequestInitializer clientRequestInitializer) {
      return (PaymentController.Builder) super.setGoogleClientRequestInitializer(clientRequestInitializer);
    }

    public PaymentController.Builder setApplicationName(String applicationName) {
      return (PaymentController.Builder) super.setApplicationName(applicationName);
    }

    // The alias setters below delegate to the typed setters above.

    public AbstractGoogleClient.Builder withClientRequestInitializer(GoogleClientRequestInitializer clientRequestInitializer) {
      return setClientRequestInitializer(clientRequestInitializer);
    }

    public AbstractGoogleClient.Builder withApplicationName(String applicationName) {
      return setApplicationName(applicationName);
    }

    public AbstractGoogleClient.Builder withRootUrl(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    public AbstractGoogleJsonClient.Builder clientRequestInitializer(GoogleClientRequestInitializer clientRequestInitializer) {
      return setClientRequestInitializer(clientRequestInitializer);
    }

    public AbstractGoogleClient.Builder withBatchPath(String batchPath) {
      return setBatchPath(batchPath);
    }

    public AbstractGoogleClient.Builder withServicePath(String servicePath) {
      return setServicePath(servicePath);
    }

    public AbstractGoogleJsonClient.Builder applicationName(String applicationName) {
      return setApplicationName(applicationName);
    }

    public AbstractGoogleJsonClient.Builder rootUrl(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    public AbstractGoogleJsonClient.Builder servicePath(String servicePath) {
      return setServicePath(servicePath);
    }
  }

  /**
   * Request for the "checkout" method.
   */
  public class Checkout extends ApiRequest<ApiResponse> {

    @Key
    private java.lang.String currency;

    /**
     * @param currency Parameter currency.
     */
    protected Checkout(java.lang.String currency) {
      super(PaymentController.this, "GET", "checkout", null, ApiResponse.class);
      // A null currency is rejected here, so a Checkout never exists without one. This constructor
      // makes no other check on the value.
      this.currency = Preconditions.checkNotNull(currency, "Required parameter currency must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      // All name-based setters funnel into setFieldValue, which calls super.setRequestParameter;
      // calling setRequestParameter itself there would loop. Values set this way skip the
      // constructor's null check.
      return setFieldValue(paramName, value);
    }

    public PaymentController.Checkout setFieldValue(String name, Object value) {
      return (PaymentController.Checkout) super.setRequestParameter(name, value);
    }

    @Override
    public AbstractGoogleClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public ApiRequest set(String name, Object value) {
      return setFieldValue(name, value);
    }


  }

  /**
   * Request for the "getcoupons" method.
   */
  public class GetCoupons extends ApiRequest<ApiResponse> {

    protected GetCoupons() {
      // Takes no parameters, so there are no required fields to check.
      super(PaymentController.this, "GET", "getcoupons", null, ApiResponse.class);
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.GetCoupons setFieldValue(String name, Object value) {
      return (PaymentController.GetCoupons) super.setRequestParameter(name, value);
    }

    @Override
    public AbstractGoogleClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public ApiRequest set(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "getorder" method.
   */
  public class GetOrder extends ApiRequest<ApiResponse> {

    @Key("user_id")
    private java.lang.String userId;

    /**
     * @param userId Parameter userId.
     */
    protected GetOrder(java.lang.String userId) {
      super(PaymentController.this, "GET", "getorder", null, ApiResponse.class);
      // A null userId fails here, the same rule Checkout applies to currency.
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.GetOrder setFieldValue(String name, Object value) {
      return (PaymentController.GetOrder) super.setRequestParameter(name, value);
    }

    @Override
    public AbstractGoogleClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public ApiRequest set(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "makepayment" method.
   */
  public class MakePayment extends ApiRequest<ApiResponse> {

    @Key
    private java.lang.String nonce;

    @Key("sku_array")
    private java.lang.String skuArray;

    @Key
    private java.lang.String amount;

    @Key("user_id")
    private java.lang.String userId;

    @Key
    private java.lang.String currency;

    /**
     * @param nonce Parameter nonce.
     * @param skuArray Parameter skuArray.
     * @param amount Parameter amount.
     * @param userId Parameter userId.
     * @param currency Parameter currency.
     */
    protected MakePayment(java.lang.String nonce, java.lang.String skuArray, java.lang.String amount, java.lang.String userId, java.lang.String currency) {
      // The only POST among these requests. The other four use GET.
      super(PaymentController.this, "POST", "makepayment", null, ApiResponse.class);
      // Checks run in argument order, so with several nulls the error names the first one: nonce
      // before skuArray, amount, userId and currency.
      this.nonce = Preconditions.checkNotNull(nonce, "Required parameter nonce must be specified.");
      this.skuArray = Preconditions.checkNotNull(skuArray, "Required parameter skuArray must be specified.");
      this.amount = Preconditions.checkNotNull(amount, "Required parameter amount must be specified.");
      this.userId = Preconditions.checkNotNull(userId, "Required parameter userId must be specified.");
      this.currency = Preconditions.checkNotNull(currency, "Required parameter currency must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.MakePayment setFieldValue(String name, Object value) {
      return (PaymentController.MakePayment) super.setRequestParameter(name, value);
    }

    @Override
    public AbstractGoogleClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public ApiRequest set(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "orderpurchased" method.
   */
  public class OrderPurchased extends ApiRequest<ApiResponse> {

    @Key("order_id")
    private java.lang.String orderId;

    @Key
    private java.lang.Boolean purchased;

    /**
     * @param orderId Parameter orderId.
     * @param purchased Parameter purchased.
     */
    protected OrderPurchased(java.lang.String orderId, java.lang.Boolean purchased) {
      super(PaymentController.this, "GET", "orderpurchased", null, ApiResponse.class);
      this.orderId = Preconditions.checkNotNull(orderId, "Required parameter orderId must be specified.");
      // Only null is rejected; Boolean.FALSE is a valid value.
      this.purchased = Preconditions.checkNotNull(purchased, "Required parameter purchased must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.OrderPurchased setFieldValue(String name, Object value) {
      // super.setRequestParameter is required, because setRequestParameter is overridden to call
      // this method.
      return (PaymentController.OrderPurchased) super.setRequestParameter(name, value);
    }

    @Override
    public AbstractGoogleClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public AbstractGoogleJsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public ApiRequest set(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

}
