package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Order.
 */
public final class Order extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String brand;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String currency;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String description;

  /**
   * The value may be {@code null}.
   */
  @Key("discount_percent")
  private String discountPercent;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key("order_number")
  private String orderNumber;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String price;

  /**
   * The value may be {@code null}.
   */
  @Key("promo_code")
  private String promoCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String purchased;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String sku;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String timestamp;

  /**
   * The value may be {@code null}.
   */
  @Key("transaction_id")
  private String transactionId;

  /**
   * The value may be {@code null}.
   */
  @Key("user_id")
  private String userId;

  /**
   * clone goes through copy(), and set through
   * setFieldValue, so each follows any change to the method it calls.
   */
  @Override
  public GenericJson set(String name, Object value) {
    return setFieldValue(name, value);
  }

  @Override
  public GenericJson clone() {
    return copy();
  }

  /**
   * @return value or {@code null} for none
   */
  public String getBrand() {
    return brand;
  }

  /**
   * @param brand brand or {@code null} for none
   */
  public Order setBrand(String brand) {
    this.brand = brand;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCurrency() {
    return currency;
  }

  /**
   * @param currency currency or {@code null} for none
   */
  public Order setCurrency(String currency) {
    // Unlike Product, which has one price field per currency, an Order holds one price plus a
    // currency string beside it. The two are set separately and never checked against each other.
    this.currency = currency;
    return this;
  }

  /**
   * @param description description or {@code null} for none
   */
  public Order setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDiscountPercent() {
    return discountPercent;
  }

  /**
   * @param discountPercent discountPercent or {@code null} for none
   */
  public Order setDiscountPercent(String discountPercent) {
    this.discountPercent = discountPercent;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param id id or {@code null} for none
   */
  public Order setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPrice() {
    return price;
  }

  /**
   * @param price price or {@code null} for none
   */
  public Order setPrice(String price) {
    // price is a String. No parsing or rounding happens, so "9.90" stays exactly that text.
    this.price = price;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPromoCode() {
    return promoCode;
  }

  /**
   * @param promoCode promoCode or {@code null} for none
   */
  public Order setPromoCode(String promoCode) {
    this.promoCode = promoCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param purchased purchased or {@code null} for none
   */
  public Order setPurchased(String purchased) {
    // purchased is a String here, while the OrderPurchased request takes a Boolean. No conversion
    // links them.
    this.purchased = purchased;
    return this;
  }

  /**
   * @param sku sku or {@code null} for none
   */
  public Order setSku(String sku) {
    this.sku = sku;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPurchased() {
    return purchased;
  }

  /**
   * @param timestamp timestamp or {@code null} for none
   */
  public Order setTimestamp(String timestamp) {
    // timestamp is raw text with no format check.
    this.timestamp = timestamp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTimestamp() {
    return timestamp;
  }

  /**
   * @param transactionId transactionId or {@code null} for none
   */
  public Order setTransactionId(String transactionId) {
    this.transactionId = transactionId;
    return this;
  }

  /**
   * @param userId userId or {@code null} for none
   */
  public Order setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  /**
   * super.set is required because set is overridden to call this method. The cast throws
   * ClassCastException unless the base returns an Order.
   */
  public Order setFieldValue(String name, Object value) {
    return (Order) super.set(name, value);
  }

  /**
   * Likewise super.clone is required, since clone is overridden to call copy.
   */
  public Order copy() {
    return (Order) super.clone();
  }
}
