/*
 * Gathers the parameter key strings for analytics events as static final String constants, so
 * every caller shares one spelling per key. The INSTANCE singleton holds no state, and every key
 * is static and read through the class itself. Most constant names are their values in upper case,
 * but several differ and are marked where they appear.
 */
package adsmanager.core.analytics;

public final class AnalyticsParamKeys {
  public static final AnalyticsParamKeys INSTANCE = new AnalyticsParamKeys();

  /**
   * Each key is a compile-time constant, so Java copies the literal into every class that reads
   * it; a changed value reaches a caller only after that caller is recompiled.
   */
  public static final String PLACEMENT = "placement";

  public static final String TYPE = "type";

  public static final String PROVIDER = "provider";

  /**
   * The name and the written key differ: AD_UNIT writes provider_placement_id, so a search for
   * ad_unit in recorded parameters finds nothing.
   */
  public static final String AD_UNIT = "provider_placement_id";

  public static final String ERROR_CODE = "error_code";

  public static final String ERROR_DESCRIPTION = "error_description";

  public static final String ERROR_SOURCE = "error_source";

  public static final String REVENUE = "revenue";

  public static final String CURRENCY = "currency";

  public static final String PLATFORM = "platform";

  public static final String SUCCESS = "success";

  public static final String MEDIATION = "mediation";

  /**
   * One of only two camelCase keys, with isRTB; the rest are snake_case, and WILD_ADS_SDK_VERSION
   * further down is a separate key that never collides with sdkVersion.
   */
  public static final String MEDIATION_SDK_VERSION = "sdkVersion";

  public static final String ECPM = "ecpm";

  /**
   * Keys starting bid_floor_ run from here to BID_FLOOR_ALGORITHM and recur further down, from
   * BID_FLOOR_HISTORY to BID_FLOOR_DEFAULT_PREVIOUS_SESSION_FALLBACK and in BID_FLOOR_ENABLED; a
   * prefix match on bid_floor_ catches them all but misses BID_FLOOR, whose value bid_floor has no
   * trailing underscore, and FLOOR_RETRY_COUNT.
   */
  public static final String BID_FLOOR_ECPM_USER_FLOOR_ENABLED = "bid_floor_ecpm_user_floor_enabled";

  public static final String BID_FLOOR_ECPM_USER_FLOOR_MIN_SHOW_PERCENTAGE = "bid_floor_ecpm_user_floor_min_show_percentage";

  public static final String BID_FLOOR_ECPM_USER_FLOOR_MIN_HISTORY = "bid_floor_ecpm_user_floor_min_history";

  public static final String BID_FLOOR_ECPM_USER_FLOOR_PERCENTILE = "bid_floor_ecpm_user_floor_percentile";

  public static final String BID_FLOOR_ECPM_USER_FLOOR_LIST_SIZE = "bid_floor_ecpm_user_floor_list_size";

  public static final String BID_FLOOR_STATIC_FALLBACK_ENABLED = "bid_floor_static_fallback_enabled";

  public static final String BID_FLOOR_BASE_ECPM_CALCULATION = "bid_floor_base_ecpm_calculation";

  public static final String BID_FLOOR_CORRIDOR_VALUES = "bid_floor_corridor_values";

  public static final String BID_FLOOR_DYNAMIC_MAX_RETRIES = "bid_floor_dynamic_max_retries";

  public static final String BID_FLOOR_DYNAMIC_GAIN = "bid_floor_dynamic_gain";

  public static final String BID_FLOOR_DYNAMIC_DECAY = "bid_floor_dynamic_decay";

  public static final String BID_FLOOR_ALGORITHM = "bid_floor_algorithm";

  public static final String FLOOR_RETRY_COUNT = "floor_retry_count";

  /**
   * PLACEMENT_STRATEGY_ keys use the same state-and-revenue suffix pair as the BACK_TO_BACK_ and
   * SWAP_ groups below.
   */
  public static final String PLACEMENT_STRATEGY_STATE = "placement_strategy_state";

  public static final String PLACEMENT_STRATEGY_REVENUE = "placement_strategy_revenue";

  public static final String CONFIG_FETCH_TRIGGER = "config_fetch_trigger";

  public static final String BID_FLOOR_HISTORY = "bid_floor_history";

  public static final String BID_FLOOR_ALLOW_ZERO = "bid_floor_allow_zero";

  public static final String BID_FLOOR_CORRIDOR_OPTIMIZE_ENABLED = "bid_floor_corridor_optimize_enabled";

  public static final String BID_FLOOR_DEFAULT_PREVIOUS_SESSION_FALLBACK = "bid_floor_default_previous_session_fallback";

  /**
   * Five milliseconds_since_ keys start here, and six more run from MILLISECONDS_SINCE_VIEW_START
   * to MILLISECONDS_SINCE_INITIALIZATION_SUCCESS, with REPLACED_EXPIRED_AD placed among them; the
   * key text fixes the unit as milliseconds.
   */
  public static final String MILLISECONDS_SINCE_LAST_IMPRESSION_CONCURRENT = "milliseconds_since_last_impression_concurrent";

  public static final String MILLISECONDS_SINCE_LAST_IMPRESSION_IN_APP = "milliseconds_since_last_impression_in_app";

  public static final String MILLISECONDS_SINCE_LAST_BANNER_IMPRESSION = "milliseconds_since_last_banner_impression";

  public static final String MILLISECONDS_SINCE_SESSION_LAST_IMPRESSION = "milliseconds_since_session_last_impression";

  public static final String MILLISECONDS_SINCE_SESSION_LAST_VIDEO_IMPRESSION = "milliseconds_since_session_last_video_impression";

  /**
   * ECPM_BASE and the three _multiplier keys after it are four separate keys, and none of them
   * equals ECPM, which writes the plain string ecpm.
   */
  public static final String ECPM_BASE = "ecpm_base";

  public static final String ECPM_MULTIPLIER = "ecpm_multiplier";

  public static final String CREATIVE_MULTIPLIER = "creative_multiplier";

  public static final String ADNET_MULTIPLIER = "adnet_multiplier";

  public static final String TOTAL_AD_IMPRESSION_COUNT = "total_ad_impression_count";

  public static final String AD_NETWORK = "ad_network";

  public static final String SUB_NETWORK_NAME = "sub_network_name";

  public static final String PREVIOUS_RUNTIME_ID = "previous_runtime_id";

  public static final String RUNTIME_ID = "runtime_id";

  /**
   * The constant name and its written key differ: this writes first_install_id, so look for that
   * string rather than the constant name in recorded parameters.
   */
  public static final String FIU = "first_install_id";

  public static final String USER_CONSENT = "user_consent";

  public static final String VIEWABILITY_FLAGS = "viewability_flags";

  public static final String DEVICE_TYPE = "device_type";

  public static final String PHASED_MODE = "phased_mode";

  public static final String ANALYTICS_STACK = "analytics_stack";

  public static final String CONFIG_SOURCE = "config_source";

  public static final String PAUSE_AUTO_REFRESH_DURING_FULL_SCREEN_ADS = "pause_auto_refresh_during_full_screen_ads";

  /**
   * The BACK_TO_BACK_ and SWAP_ groups share the same seven suffixes: state, revenue, blocked_term
   * and blocked_network here, then config_percentage_threshold, config_fixed_threshold and
   * config_mode further down.
   */
  public static final String BACK_TO_BACK_STATE = "back_to_back_state";

  public static final String BACK_TO_BACK_REVENUE = "back_to_back_revenue";

  public static final String BACK_TO_BACK_BLOCKED_TERM = "back_to_back_blocked_term";

  public static final String BACK_TO_BACK_BLOCKED_NETWORK = "back_to_back_blocked_network";

  public static final String SWAP_STATE = "swap_state";

  public static final String SWAP_REVENUE = "swap_revenue";

  public static final String SWAP_BLOCKED_TERM = "swap_blocked_term";

  public static final String SWAP_BLOCKED_NETWORK = "swap_blocked_network";

  public static final String LAST_IMPRESSION_SELECTED_STRATEGY = "last_impression_selected_strategy";

  public static final String LAST_IMPRESSION_AD_TYPE = "last_impression_ad_type";

  public static final String BID_FLOOR_ENABLED = "bid_floor_enabled";

  /**
   * CONFIG_SIZE, CONFIG_FIELD and CONFIG_VALUE share the config_ prefix with CONFIG_FETCH_TRIGGER
   * and CONFIG_SOURCE above, so a prefix match on config_ gathers all five.
   */
  public static final String CONFIG_SIZE = "config_size";

  public static final String CONFIG_FIELD = "config_field";

  public static final String CONFIG_VALUE = "config_value";

  public static final String START_MEDIATION = "start_mediation";

  /**
   * This writes expired_cache_attempt_id, which contains cache_attempt_id, so a substring filter
   * for CACHE_ATTEMPT_ID's value also matches this separate key.
   */
  public static final String EXPIRED_CACHE_ATTEMPT_ID = "expired_cache_attempt_id";

  public static final String ADS_CLEARED_COUNT = "ads_cleared_count";

  public static final String PLACEMENT_AD_TYPE = "placement_ad_type";

  public static final String WEBVIEW_VERSION = "webview_version";

  public static final String WILD_ADS_SDK_VERSION = "wild_ads_sdk_version";

  /**
   * The abbreviation is only in the constant names: the keys written spell out
   * initialization_duration and mediation_initialization_duration.
   */
  public static final String INIT_DURATION = "initialization_duration";

  public static final String MEDIATION_INIT_DURATION = "mediation_initialization_duration";

  public static final String MILLISECONDS_SINCE_VIEW_START = "milliseconds_since_view_start";

  public static final String REPLACED_EXPIRED_AD = "replaced_expired_ad";

  public static final String MILLISECONDS_SINCE_OPPORTUNITY_START = "milliseconds_since_opportunity_start";

  public static final String MILLISECONDS_SINCE_CACHE_FIRST_START = "milliseconds_since_cache_first_start";

  public static final String MILLISECONDS_SINCE_CACHE_LAST_START = "milliseconds_since_cache_last_start";

  public static final String MILLISECONDS_SINCE_INITIALIZATION_START = "milliseconds_since_initialization_start";

  public static final String MILLISECONDS_SINCE_INITIALIZATION_SUCCESS = "milliseconds_since_initialization_success";

  public static final String CACHE_STRATEGY = "cache_strategy";

  public static final String TTL_MS = "ttl_ms";

  public static final String SELECTED_STRATEGY = "selected_strategy";

  /**
   * The x3m_, max_ and lp_ groups each define their own revenue key (x3m_revenue, max_revenue,
   * lp_revenue) and precision key (x3m_precision, max_revenue_precision, lp_precision), all
   * distinct from REVENUE; only the max_ precision key includes revenue_ in its text.
   */
  public static final String X3M_AD_FORMAT = "x3m_ad_format";

  public static final String X3M_AD_SPACE = "x3m_ad_space";

  public static final String X3M_PLACEMENT_ID = "x3m_placement_id";

  public static final String X3M_USED_MEDIATION = "x3m_used_mediation";

  public static final String X3M_REVENUE = "x3m_revenue";

  public static final String X3M_PRECISION = "x3m_precision";

  public static final String X3M_CURRENCY = "x3m_currency";

  public static final String X3M_NETWORK_NAME = "x3m_network_name";

  public static final String X3M_SUB_NETWORK_NAME = "x3m_sub_network_name";

  public static final String X3M_SEGMENT_ID = "x3m_segment_id";

  public static final String X3M_WATERFALL_ID = "x3m_waterfall_id";

  public static final String X3M_IMPRESSION_ID = "x3m_impression_id";

  public static final String X3M_CREATIVE_ID = "x3m_creative_id";

  /**
   * A prefix match on max_ picks up exactly these thirteen keys and not show_wait_max_ms, where
   * max sits in the middle of the string.
   */
  public static final String MAX_PLACEMENT = "max_placement";

  public static final String MAX_FORMAT = "max_format";

  public static final String MAX_REVENUE = "max_revenue";

  public static final String MAX_REVENUE_PRECISION = "max_revenue_precision";

  public static final String MAX_AD_UNIT_ID = "max_ad_unit_id";

  public static final String MAX_CREATIVE_ID = "max_creative_id";

  public static final String MAX_NETWORK_NAME = "max_network_name";

  public static final String MAX_NETWORK_PLACEMENT = "max_network_placement";

  public static final String MAX_DSP_NAME = "max_dsp_name";

  public static final String MAX_WATERFALL_NAME = "max_waterfall_name";

  public static final String MAX_WATERFALL_TEST_NAME = "max_waterfall_test_name";

  public static final String MAX_WATERFALL_LATENCY_MS = "max_waterfall_latency_ms";

  public static final String MAX_WATERFALL = "max_waterfall";

  /**
   * A prefix match on lp_ catches exactly the seventeen keys from here to LP_REVENUE; LP_AB is
   * written as lp_ab, as named.
   */
  public static final String LP_SEGMENT_NAME = "lp_segment_name";

  public static final String LP_AB = "lp_ab";

  public static final String LP_CREATIVE_ID = "lp_creative_id";

  public static final String LP_CONVERSION_VALUE = "lp_conversion_value";

  public static final String LP_COUNTRY = "lp_country";

  public static final String LP_INSTANCE_NAME = "lp_instance_name";

  public static final String LP_INSTANCE_ID = "lp_instance_id";

  public static final String LP_AD_NETWORK = "lp_ad_network";

  public static final String LP_AD_FORMAT = "lp_ad_format";

  public static final String LP_PLACEMENT_NAME = "lp_placement_name";

  public static final String LP_ENCRYPTED_CPM = "lp_encrypted_cpm";

  public static final String LP_AUCTION_ID = "lp_auction_id";

  public static final String LP_AD_SIZE = "lp_ad_size";

  public static final String LP_AD_UNIT_NAME = "lp_ad_unit_name";

  public static final String LP_AD_ID = "lp_ad_id";

  public static final String LP_PRECISION = "lp_precision";

  public static final String LP_REVENUE = "lp_revenue";

  public static final String CACHE_ATTEMPT_ID = "cache_attempt_id";

  /**
   * Of the banner size keys, only BANNER_SLOT_WIDTH_DP states its unit (dp) in its text;
   * banner_width and banner_height carry none.
   */
  public static final String BANNER_FORMAT = "banner_format";

  public static final String BANNER_WIDTH = "banner_width";

  public static final String BANNER_HEIGHT = "banner_height";

  public static final String BANNER_SLOT_WIDTH_DP = "banner_slot_width_dp";

  public static final String BANNER_ADAPTIVE = "banner_adaptive";

  /**
   * The APS_ keys are spread out, two here, three from APS_SLOTS_CONFIGURED on, plus APS_STATE and
   * APS_BID_LATENCY_MS, so a prefix match on aps_ gathers all seven.
   */
  public static final String APS_APP_KEY_PRESENT = "aps_app_key_present";

  public static final String APS_TEST_MODE = "aps_test_mode";

  /**
   * CACHE_RETRY_COUNT, RETRY_COUNT and FLOOR_RETRY_COUNT are three separate keys, and a suffix
   * match on retry_count catches all three.
   */
  public static final String CACHE_RETRY_COUNT = "cache_retry_count";

  public static final String OPPORTUNITY_ID = "opportunity_id";

  public static final String FAILURE_REASON = "failure_reason";

  public static final String RETRY_COUNT = "retry_count";

  public static final String BACKOFF_DELAY_MS = "backoff_delay_ms";

  public static final String APS_SLOTS_CONFIGURED = "aps_slots_configured";

  public static final String APS_BID_ERROR = "aps_bid_error";

  public static final String APS_BID_RESULT = "aps_bid_result";

  public static final String FETCH_DURATION = "fetch_duration";

  public static final String LOAD_TRIGGER = "load_trigger";

  public static final String APS_STATE = "aps_state";

  public static final String LOAD_LATENCY_MS = "load_latency_ms";

  public static final String APS_BID_LATENCY_MS = "aps_bid_latency_ms";

  public static final String SESSION_INTERSTITIAL_VIEWS = "session_interstitial_views";

  public static final String SESSION_VIDEO_VIEWS = "session_video_views";

  public static final String SESSION_REWARDED_VIEWS = "session_rewarded_views";

  public static final String SESSION_BANNER_VIEWS = "session_banner_views";

  /**
   * Four separate keys end in creative_id: this plain one and the x3m_, max_ and lp_ versions
   * above.
   */
  public static final String CREATIVE_ID = "creative_id";

  public static final String FREE_MEMORY_MB = "free_memory_mb";

  public static final String TOTAL_MEMORY_MB = "total_memory_mb";

  public static final String USED_MEMORY_MB = "used_memory_mb";

  public static final String MEMORY_THRESHOLD_MB = "memory_threshold_mb";

  public static final String PLAYER_ID = "player_id";

  public static final String LAST_AD_IMPRESSION_COUNT = "last_ad_impression_count";

  public static final String INTERRUPT_CAUSE = "interrupt_cause";

  public static final String INTERRUPT_SIGNAL = "interrupt_signal";

  /**
   * The key isRTB is camelCase with capitals, so a case-sensitive lookup for isrtb or is_rtb
   * misses it.
   */
  public static final String IS_RTB = "isRTB";

  public static final String SWAP_CONFIG_PERCENTAGE_THRESHOLD = "swap_config_percentage_threshold";

  public static final String SWAP_CONFIG_FIXED_THRESHOLD = "swap_config_fixed_threshold";

  public static final String SWAP_CONFIG_MODE = "swap_config_mode";

  public static final String BACK_TO_BACK_CONFIG_PERCENTAGE_THRESHOLD = "back_to_back_config_percentage_threshold";

  public static final String BACK_TO_BACK_CONFIG_FIXED_THRESHOLD = "back_to_back_config_fixed_threshold";

  public static final String BACK_TO_BACK_CONFIG_MODE = "back_to_back_config_mode";

  public static final String DO_NOT_SELL = "do_not_sell";

  public static final String CONSENT_CHANGED = "consent_changed";

  /**
   * FORCE_CLOSE_DELAY_SECONDS is the one duration key whose text names seconds; the _ms and
   * milliseconds_since_ keys name milliseconds.
   */
  public static final String FORCE_CLOSE_CLICKED = "force_close_clicked";

  public static final String FORCE_CLOSE_SHOWN = "force_close_shown";

  public static final String FORCE_CLOSE_DELAY_SECONDS = "force_close_delay_seconds";

  /**
   * These keys use b2b, not back_to_back, and their two threshold keys leave out the config_
   * segment: rv_priority_over_b2b_percentage_threshold against
   * back_to_back_config_percentage_threshold. A prefix match on back_to_back_ misses all three.
   */
  public static final String RV_PRIORITY_OVER_B2B_PERCENTAGE_THRESHOLD = "rv_priority_over_b2b_percentage_threshold";

  public static final String RV_PRIORITY_OVER_B2B_FIXED_THRESHOLD = "rv_priority_over_b2b_fixed_threshold";

  public static final String RV_PRIORITY_OVER_B2B_CONFIG_MODE = "rv_priority_over_b2b_config_mode";

  /**
   * BID_FLOOR and BID_CEILING are bare keys; the five bid_ceiling_ settings keys from
   * BID_CEILING_ENABLED on share a prefix that, as with bid_floor_, misses the bare bid_ceiling.
   */
  public static final String BID_FLOOR = "bid_floor";

  public static final String BID_CEILING = "bid_ceiling";

  public static final String IMPRESSION_TRIGGER = "impression_trigger";

  /**
   * Its text equals REVENUE's, so both constants yield the identical string revenue and no map key
   * or equals check can tell them apart.
   */
  public static final String IMPRESSION_TRIGGER_REVENUE = "revenue";

  public static final String IMPRESSION_TRIGGER_DISPLAY_FALLBACK = "display_fallback";

  public static final String BID_CEILING_ENABLED = "bid_ceiling_enabled";

  public static final String BID_CEILING_MULTIPLIER = "bid_ceiling_multiplier";

  public static final String BID_CEILING_BASE_ECPM = "bid_ceiling_base_ecpm";

  public static final String BID_CEILING_ALGORITHM = "bid_ceiling_algorithm";

  public static final String BID_CEILING_FIXED_VALUE = "bid_ceiling_fixed_value";

  public static final String TIMESTAMP = "timestamp";

  public static final String UNIT_ATTEMPT_SEQ = "unit_attempt_seq";

  /**
   * Same identifier as the private 60000 ms constant in WildlifeAdsManagerKt, but this one holds
   * only the key text show_wait_max_ms and no duration.
   */
  public static final String SHOW_WAIT_MAX_MS = "show_wait_max_ms";

  private AnalyticsParamKeys() {
  }
}
