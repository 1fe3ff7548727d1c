package unnamed;

import com.google.api.client.util.GenericData;

/**
 * Service definition for PaymentController (v1).
 *
 * <p>
 * Instances are created through its {@link Builder}.
 * </p>
 */
public class PaymentController extends JsonApiClient {

  static {
    // Runs once, when the class loads. It accepts only major version 1 with minor 15 or above:
    // 1.14 fails, 1.23 passes, and 2.0 fails too, because the major must equal 1. If the check
    // throws, the class fails to initialize and no client can be built.
    Preconditions2.checkArgument(
        VersionInfo.MAJOR_VERSION.intValue() == 1 && VersionInfo.MINOR_VERSION.intValue() >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.23.0 of the paymentController library.", VersionInfo.VERSION);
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
  protected void initialize(ClientRequest<?> httpClientRequest) {
    // Adds nothing to the base initialization. Every factory below still calls it, so any step
    // added here reaches all requests.
    super.initialize(httpClientRequest);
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
  public static final class Builder extends JsonApiClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(Transport transport, JsonParserFactory jsonFactory,
                   RequestInitializer httpRequestInitializer) {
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
      return (PaymentController.Builder) super.rootUrl(rootUrl);
    }

    public PaymentController.Builder setServicePath(String servicePath) {
      return (PaymentController.Builder) super.servicePath(servicePath);
    }

    public PaymentController.Builder setBatchPath(String batchPath) {
      // Uses super.withBatchPath, not withBatchPath, because withBatchPath is overridden to call
      // this method.
      return (PaymentController.Builder) super.withBatchPath(batchPath);
    }

    public PaymentController.Builder setClientRequestInitializer(ClientRequestInitializer clientRequestInitializer) {
      return (PaymentController.Builder) super.clientRequestInitializer(clientRequestInitializer);
    }

    public PaymentController.Builder setApplicationName(String applicationName) {
      return (PaymentController.Builder) super.applicationName(applicationName);
    }

    // The base builders' setters below delegate to the typed setters above.

    @Override
    public ApiClient.Builder withClientRequestInitializer(ClientRequestInitializer clientRequestInitializer) {
      return setClientRequestInitializer(clientRequestInitializer);
    }

    @Override
    public ApiClient.Builder withApplicationName(String applicationName) {
      return setApplicationName(applicationName);
    }

    @Override
    public ApiClient.Builder withRootUrl(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    @Override
    public JsonApiClient.Builder clientRequestInitializer(ClientRequestInitializer clientRequestInitializer) {
      return setClientRequestInitializer(clientRequestInitializer);
    }

    @Override
    public ApiClient.Builder withBatchPath(String batchPath) {
      return setBatchPath(batchPath);
    }

    @Override
    public ApiClient.Builder withServicePath(String servicePath) {
      return setServicePath(servicePath);
    }

    @Override
    public JsonApiClient.Builder applicationName(String applicationName) {
      return setApplicationName(applicationName);
    }

    @Override
    public JsonApiClient.Builder rootUrl(String rootUrl) {
      return setRootUrl(rootUrl);
    }

    @Override
    public JsonApiClient.Builder servicePath(String servicePath) {
      return setServicePath(servicePath);
    }
  }

  /**
   * Request for the "checkout" method.
   */
  public class Checkout extends ApiRequest<ApiResponse> {

    @JsonField
    private java.lang.String currency;

    /**
     * @param currency Parameter currency.
     */
    protected Checkout(java.lang.String currency) {
      super(PaymentController.this, "GET", "checkout", null, ApiResponse.class);
      // A null currency is rejected here, so a Checkout never exists without one. This constructor
      // makes no other check on the value.
      this.currency = Preconditions2.checkNotNull(currency, "Required parameter currency must be specified.");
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
    public ClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public JsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public GenericData c(String name, Object value) {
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
    public ClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public JsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public GenericData c(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "getorder" method.
   */
  public class GetOrder extends ApiRequest<ApiResponse> {

    @JsonField(name = "user_id")
    private java.lang.String userId;

    /**
     * @param userId Parameter userId.
     */
    protected GetOrder(java.lang.String userId) {
      super(PaymentController.this, "GET", "getorder", null, ApiResponse.class);
      // A null userId fails here, the same rule Checkout applies to currency.
      this.userId = Preconditions2.checkNotNull(userId, "Required parameter userId must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.GetOrder setFieldValue(String name, Object value) {
      return (PaymentController.GetOrder) super.setRequestParameter(name, value);
    }

    @Override
    public ClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public JsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public GenericData c(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "makepayment" method.
   */
  public class MakePayment extends ApiRequest<ApiResponse> {

    @JsonField
    private java.lang.String nonce;

    @JsonField(name = "sku_array")
    private java.lang.String skuArray;

    @JsonField
    private java.lang.String amount;

    @JsonField(name = "user_id")
    private java.lang.String userId;

    @JsonField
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
      this.nonce = Preconditions2.checkNotNull(nonce, "Required parameter nonce must be specified.");
      this.skuArray = Preconditions2.checkNotNull(skuArray, "Required parameter skuArray must be specified.");
      this.amount = Preconditions2.checkNotNull(amount, "Required parameter amount must be specified.");
      this.userId = Preconditions2.checkNotNull(userId, "Required parameter userId must be specified.");
      this.currency = Preconditions2.checkNotNull(currency, "Required parameter currency must be specified.");
    }

    @Override
    public ApiRequest setRequestParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    public PaymentController.MakePayment setFieldValue(String name, Object value) {
      return (PaymentController.MakePayment) super.setRequestParameter(name, value);
    }

    @Override
    public ClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public JsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public GenericData c(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

  /**
   * Request for the "orderpurchased" method.
   */
  public class OrderPurchased extends ApiRequest<ApiResponse> {

    @JsonField(name = "order_id")
    private java.lang.String orderId;

    @JsonField
    private java.lang.Boolean purchased;

    /**
     * @param orderId Parameter orderId.
     * @param purchased Parameter purchased.
     */
    protected OrderPurchased(java.lang.String orderId, java.lang.Boolean purchased) {
      super(PaymentController.this, "GET", "orderpurchased", null, ApiResponse.class);
      this.orderId = Preconditions2.checkNotNull(orderId, "Required parameter orderId must be specified.");
      // Only null is rejected; Boolean.FALSE is a valid value.
      this.purchased = Preconditions2.checkNotNull(purchased, "Required parameter purchased must be specified.");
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
    public ClientRequest setParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public JsonClientRequest setJsonParameter(java.lang.String paramName, Object value) {
      return setFieldValue(paramName, value);
    }

    @Override
    public GenericData c(String name, Object value) {
      return setFieldValue(name, value);
    }

  }

}
