/*
 * Holds shared constants: the API base URL, broadcast intent action names, transaction type
 * strings and pagination defaults.
 */
package helpers;

public class Constants {
     /**
      * Base for API requests; it ends with a slash, so a path appended to it needs no leading
      * slash.
      */
     public final static String BASE_URL = "http://192.168.1.3:3000/api/cashier/v1/" ;

    // Intents
    public static final String INTENT_SIGNED_IN = "com.pririlia.marketcashier.INTENT_SIGNED_IN";
    public static final String INTENT_SIGNED_OUT = "com.pririlia.marketcashier.INTENT_SIGNED_OUT";
    public static final String INTENT_TRANSACTION_CREATED = "com.pririlia.marketcashier.INTENT_TRANSACTION_CREATED";
    public static final String INTENT_CUSTOMER_CREATED = "com.pririlia.marketcashier.INTENT_CUSTOMER_CREATED";
    public static final String INTENT_SHOW_REQUESTED_ITEM = "com.pririlia.marketcashier.INTENT_SHOW_REQUESTED_ITEM";
    public static final String INTENT_TAKE_PRIZE = "com.pririlia.marketcashier.INTENT_TAKE_PRIZE";
    public static final String INTENT_CONFIG_UPDATED = "com.pririlia.marketcashier.INTENT_CONFIG_UPDATED";

    // Transaction types
    public static final String TRANSACTION_TYPE_SALE = "sale";
    public static final String TRANSACTION_TYPE_CREDIT = "credit";
    public static final String TRANSACTION_TYPE_DEBIT = "debit";
    public static final String TRANSACTION_TYPE_DEBIT_POINTS = "debit_points";

    // Pagination
    public static final int PER_PAGE = 20;
    public static final int FIRST_PAGE = 1;

    }
