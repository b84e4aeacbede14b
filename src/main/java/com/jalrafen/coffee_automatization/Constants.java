/*
 * Endpoint addresses kept as string constants, each made by appending a path to Finals.BASE_URL.
 * Because BASE_URL comes from a system property, these are static finals but not compile-time
 * constants. They are computed when Constants is first used, which initialises Finals first;
 * changing the property after that has no effect. Paths have no leading slash because the base
 * already ends with one.
 */
package com.jalrafen.coffee_automatization;

/**
 * Backend addresses, all on Finals.BASE_URL.
 */
public class Constants {

    // startup
    public static final String APP_CONFIG_URL = Finals.BASE_URL + "api/config";
    public static final String PROXY_URL = Finals.BASE_URL + "api/proxy";
    public static final String REGISTER_URL = Finals.BASE_URL + "api/register";
    public static final String REGISTER_DEVICE_URL = Finals.BASE_URL + "api/device";
    public static final String ABOUT_COMPANY_URL = Finals.BASE_URL + "api/company";
    public static final String COMPANY_MODULES_URL = Finals.BASE_URL + "api/company/modules";
    public static final String PAYMENT_TYPES_URL = Finals.BASE_URL + "api/payment/types";
    public static final String GIFTS_URL = Finals.BASE_URL + "api/gifts";
    public static final String LOGIN_VALIDATION_URL = Finals.BASE_URL + "api/login/validate";
    public static final String CLIENT_EMAIL_URL = Finals.BASE_URL + "api/client/email";
    public static final String CITIES_URL = Finals.BASE_URL + "api/cities";

    // menu. MENU_URL already carries a query string, so callers append further values with "&".
    public static final String MENU_URL = Finals.BASE_URL + "api/menu?platform=android";
    /**
     * Has the same path as MENU_URL but no platform query. A query added to this one therefore
     * starts with "?", not "&".
     */
    public static final String MENU_CASCADE_URL = Finals.BASE_URL + "api/menu";
    /**
     * String.format pattern; the %s receives the category id.
     */
    public static final String CATEGORY_URL = Finals.BASE_URL + "api/menu/category/%s";
    public static final String STOP_LIST_URL = Finals.BASE_URL + "api/stoplist";
    public static final String REMAINDERS_URL = Finals.BASE_URL + "api/remainders";

    // venues
    public static final String VENUES_URL = Finals.BASE_URL + "api/venues";

    // profile, wallet, loyalty
    public static final String CLIENT_URL = Finals.BASE_URL + "api/client";
    public static final String WALLET_BALANCE_URL = Finals.BASE_URL + "api/wallet/balance";
    public static final String PROMO_URL = Finals.BASE_URL + "api/promo";
    public static final String PROMO_CODE_URL = Finals.BASE_URL + "api/promo/activate";
    /**
     * ABONEMENT_INFO_URL and SUBSCRIPTION_BUY_URL share the same subscription path, although their
     * names differ.
     */
    public static final String ABONEMENT_INFO_URL = Finals.BASE_URL + "api/subscription";
    public static final String SUBSCRIPTION_BUY_URL = Finals.BASE_URL + "api/subscription/buy";
    public static final String PLATIUS_STATUS_URL = Finals.BASE_URL + "api/platius/status";
    public static final String LOYALTY_HISTORY_URL = Finals.BASE_URL + "api/loyalty/history";
    public static final String SHARE_URL = Finals.BASE_URL + "api/share/url";
    /**
     * Despite its name, this points at the send_code path; the code is checked through
     * PHONE_CONFIRM_URL.
     */
    public static final String PHONE_VERIFICATION_URL = Finals.BASE_URL + "api/phone/send_code";
    public static final String PHONE_CONFIRM_URL = Finals.BASE_URL + "api/phone/confirm";

    // order. ORDER_URL has no query string: the caller appends "?timestamp=".
    public static final String VALIDATE_ORDER_URL = Finals.BASE_URL + "api/order/validate";
    public static final String ORDER_URL = Finals.BASE_URL + "api/order";
    public static final String ORDER_STATUS_URL = Finals.BASE_URL + "api/order/status";
    public static final String AUTOCOMPLETE_URL = Finals.BASE_URL + "api/address/autocomplete";
    public static final String VALIDATE_ADDRESS_URL = Finals.BASE_URL + "api/address/validate";
    public static final String REVIEW_URL = Finals.BASE_URL + "api/order/review";
    public static final String ERROR_REPORT_URL = Finals.BASE_URL + "api/error_report";

    // presents
    public static final String SHARED_ITEMS_URL = Finals.BASE_URL + "api/gifts/shared_items";
    public static final String SEND_GIFT_URL = Finals.BASE_URL + "api/gifts/send";

    // payments
    public static final String BIND_PAYPAL_URL = Finals.BASE_URL + "api/payment/paypal/bind";
    public static final String UNBIND_PAYPAL_URL = Finals.BASE_URL + "api/payment/paypal/unbind";
    public static final String BIND_STRIPE_URL = Finals.BASE_URL + "api/payment/stripe/bind";
    public static final String UNBIND_STRIPE_URL = Finals.BASE_URL + "api/payment/stripe/unbind";
    /**
     * Both PayPal documents are fetched from the app's own backend under BASE_URL, not from
     * PayPal.
     */
    public static final String PAYPAL_PRIVACY_POLICY = Finals.BASE_URL + "api/paypal/privacy_policy";
    public static final String PAYPAL_USER_AGREEMENT = Finals.BASE_URL + "api/paypal/user_agreement";

    // card binding endpoints handed to PaymentManager
    public static final String REQUEST_REGISTER = Finals.BASE_URL + "api/alfa/register";
    public static final String REQUEST_STATUS = Finals.BASE_URL + "api/alfa/status";
    public static final String REQUEST_REVERSE = Finals.BASE_URL + "api/alfa/reverse";
    public static final String REQUEST_UNBIND = Finals.BASE_URL + "api/alfa/unbind";

    // iikoCard
    public static final String IIKO_CARD_SETTINGS_URL = Finals.BASE_URL + "api/iikocard/settings";
    public static final String IIKO_CARD_PHONE_VERIFICATION_URL = Finals.BASE_URL + "api/iikocard/phone/verify";
    public static final String IIKO_CARD_PHONE_CONFIRMATION_URL = Finals.BASE_URL + "api/iikocard/phone/confirm";
    public static final String IIKO_CARD_CHECKIN_URL = Finals.BASE_URL + "api/iikocard/checkin";
    public static final String IIKO_CARD_UPDATE_ORDER_URL = Finals.BASE_URL + "api/iikocard/order/update";
}
