package unnamed;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Product.
 */
public final class Product extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String available;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String brand;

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
  @Key("price_aud")
  private String priceAud;

  /**
   * The value may be {@code null}.
   */
  @Key("price_cad")
  private String priceCad;

  /**
   * The value may be {@code null}.
   */
  @Key("price_eur")
  private String priceEur;

  /**
   * The value may be {@code null}.
   */
  @Key("price_gbp")
  private String priceGbp;

  /**
   * The value may be {@code null}.
   */
  @Key("price_jpy")
  private String priceJpy;

  /**
   * The value may be {@code null}.
   */
  @Key("price_usd")
  private String priceUsd;

  /**
   * The value may be {@code null}.
   */
  @Key("promo_code")
  private String promoCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String sku;

  /**
   * clone returns copy(), while set goes to
   * setFieldValue. This keeps each family on one path.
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
   * @param available available or {@code null} for none
   */
  public Product setAvailable(String available) {
    // available is a String, not a Boolean, and is stored exactly as given.
    this.available = available;
    return this;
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
  public Product setBrand(String brand) {
    this.brand = brand;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description description or {@code null} for none
   */
  public Product setDescription(String description) {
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
  public Product setDiscountPercent(String discountPercent) {
    // The percent is kept as text. Nothing here parses it or applies it to a price.
    this.discountPercent = discountPercent;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public Product setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceAud() {
    return priceAud;
  }

  /**
   * @param priceAud priceAud or {@code null} for none
   */
  public Product setPriceAud(String priceAud) {
    // Each currency has its own price field: AUD, CAD, EUR, GBP, JPY and USD. Nothing derives one
    // from another, so updating one leaves the rest unchanged.
    this.priceAud = priceAud;
    return this;
  }

  /**
   * @param priceCad priceCad or {@code null} for none
   */
  public Product setPriceCad(String priceCad) {
    this.priceCad = priceCad;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceCad() {
    return priceCad;
  }

  /**
   * @param priceEur priceEur or {@code null} for none
   */
  public Product setPriceEur(String priceEur) {
    this.priceEur = priceEur;
    return this;
  }

  /**
   * @param priceGbp priceGbp or {@code null} for none
   */
  public Product setPriceGbp(String priceGbp) {
    this.priceGbp = priceGbp;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceEur() {
    return priceEur;
  }

  /**
   * @param priceJpy priceJpy or {@code null} for none
   */
  public Product setPriceJpy(String priceJpy) {
    this.priceJpy = priceJpy;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceGbp() {
    return priceGbp;
  }

  /**
   * @param priceUsd priceUsd or {@code null} for none
   */
  public Product setPriceUsd(String priceUsd) {
    this.priceUsd = priceUsd;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceJpy() {
    // Prices are Strings, so a value like "1200" for JPY stays text. No rounding or currency
    // digits are applied here.
    return priceJpy;
  }

  /**
   * @param promoCode promoCode or {@code null} for none
   */
  public Product setPromoCode(String promoCode) {
    // promoCode is stored on its own. Setting it does not change discountPercent or any price.
    this.promoCode = promoCode;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPriceUsd() {
    return priceUsd;
  }

  /**
   * @param sku sku or {@code null} for none
   */
  public Product setSku(String sku) {
    this.sku = sku;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getSku() {
    return sku;
  }

  /**
   * Must call super.set, since set is overridden to end up here. The cast throws
   * ClassCastException unless the base returns a Product.
   */
  public Product setFieldValue(String name, Object value) {
    return (Product) super.set(name, value);
  }

  /**
   * super.clone is needed for the same reason: clone is overridden to call copy.
   */
  public Product copy() {
    return (Product) super.clone();
  }
}
