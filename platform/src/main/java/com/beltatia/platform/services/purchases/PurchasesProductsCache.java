/*
 * Persists a product list as one delimited string in a SharedPreferences file and reads it back as
 * Product objects. save passes each product's text fields through the codec's escape, renders each
 * product with toBuilderString and joins them with '|'. readProducts splits the stored string on
 * '|', drops blank entries and parses each entry with the companion's parseProduct, which splits
 * on ';' and returns null for malformed entries. get supplies the raw stored string. Instances
 * come from create, which opens the preferences file, or from the constructor given any
 * SharedPreferences.
 */
package com.beltatia.platform.services.purchases;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltatia.platform.api.purchases.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;


public final class PurchasesProductsCache {
    public static final String CACHED_PRODUCTS_KEY = "PURCHASES_CACHED_PRODUCTS";
    private static final String SHARED_PREFS_KEY = "com.topfreegames.billing";
    private static final char FIELD_SEPARATOR = ';';
    public static final char PRODUCT_SEPARATOR = '|';
    /**
     * parseProduct rejects an entry with fewer than this many fields, and ignores any fields
     * beyond the sixth.
     */
    private static final int FIELD_COUNT = 6;
    /**
     * This is the number of decimal places moved when the stored decimal price becomes micros, so
     * 1.99 becomes 1990000.
     */
    private static final int MICROS_SCALE = 6;
    public static final Companion Companion = new Companion(null);

    /** The companion's create as a static, the form the Kotlin bridges call. */
    public static PurchasesProductsCache create(Context context) {
        return Companion.create(context);
    }

    private final SharedPreferences sharedPreferences;

    public PurchasesProductsCache(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public final String get() {
        // If getString yields null, the fallback still returns an empty string, so callers never
        // get null. An empty string gives readProducts no products.
        String string = this.sharedPreferences.getString(CACHED_PRODUCTS_KEY, "");
        return string != null ? string : "";
    }

    public final List<Product> readProducts() {
        List<String> entries = ProductCacheCodec.INSTANCE.split(get(), PRODUCT_SEPARATOR);
        List<Product> products = new ArrayList<>();
        for (String entry : entries) {
            // Blank entries are skipped before parsing
            if (StringsKt.isBlank(entry)) {
                continue;
            }
            // An entry that fails to parse returns null and is dropped, so one corrupt entry does
            // not lose the others.
            Product parsed = Companion.parseProduct(entry);
            if (parsed != null) {
                products.add(parsed);
            }
        }
        return products;
    }

    public final void save(List<Product> products) {
        // Serializes each product with its fields escaped
        final class ProductPayload extends Lambda implements Function1 {
            public ProductPayload() {
                super(1);
            }

            public final CharSequence invoke(Product product) {
                return PurchasesProductsCache.this.escaped(product).toBuilderString$platform_release();
            }

            @Override
            public Object invoke(Object o) {
                return invoke((Product) o);
            }
        }
        // Joins the products with '|' and no prefix or postfix; -1 means no limit, so "..." is
        // never used. An empty list stores an empty string, which reads back as no products.
        String joined = CollectionsKt.joinToString(products, String.valueOf(PRODUCT_SEPARATOR), "", "", -1, "...", new ProductPayload());
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // following get already returns the new string.
        sharedPreferences.edit().putString(CACHED_PRODUCTS_KEY, joined).apply();
    }

    /**
     * Builds a copy whose sku, price, name and currency code are passed through the codec's
     * escape, the counterpart of the unescape in parseProduct. The micros price and product type
     * are copied unchanged.
     */
    private final Product escaped(Product product) {
        ProductCacheCodec codec = ProductCacheCodec.INSTANCE;
        return new Product(codec.escape(product.getSku()),
                codec.escape(product.getPrice()),
                product.getMicrosPrice$platform_release(),
                codec.escape(product.getName()),
                codec.escape(product.getCurrencyCode()),
                product.getProductTypeValue());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Fields: name, sku, price string, currency code, decimal price, product type
        private final Product parseProduct(String entry) {
            ProductCacheCodec codec = ProductCacheCodec.INSTANCE;
            List<String> fields = codec.split(entry, FIELD_SEPARATOR);
            // A truncated entry, such as one with only four ';'-separated fields, yields null
            // here.
            if (fields.size() < FIELD_COUNT) {
                return null;
            }
            // Field 4 must be a valid BigDecimal; otherwise the entry is skipped.
            BigDecimal price = toBigDecimalOrNull(fields.get(4));
            if (price == null) {
                return null;
            }
            // Field 5 must parse as an int; otherwise the entry is skipped.
            Integer productType = StringsKt.toIntOrNull(fields.get(5));
            if (productType == null) {
                return null;
            }
            int type = productType;
            String name = codec.unescape(fields.get(0));
            String sku = codec.unescape(fields.get(1));
            String priceString = codec.unescape(fields.get(2));
            String currencyCode = codec.unescape(fields.get(3));
            // Trace: "2.5" moves six places to 2500000. longValue drops any digits past the sixth
            // decimal place, so "0.0000019" becomes 1.
            long microsPrice = price.movePointRight(MICROS_SCALE).longValue();
            return new Product(sku, priceString, microsPrice, name, currencyCode, type);
        }

        private final BigDecimal toBigDecimalOrNull(String str) {
            try {
                return new BigDecimal(str);
            } catch (NumberFormatException unused) {
                return null;
            }
        }

        public final PurchasesProductsCache create(Context context) {
            // A null context fails here with a NullPointerException before any preferences file is
            // opened.
            Objects.requireNonNull(context);
            // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
            SharedPreferences purchasePrefs = context.getSharedPreferences(SHARED_PREFS_KEY, 0);
            return new PurchasesProductsCache(purchasePrefs);
        }
    }
}
