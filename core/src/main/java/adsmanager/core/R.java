package adsmanager.core;

public final class R {
  private R() {
  }

  public static final class array {
    public static int mediation_options = 2130903040;

    private array() {
    }
  }

  public static final class color {
    public static int md_theme_background = 2131099830;

    public static int md_theme_error = 2131099831;

    public static int md_theme_error_container = 2131099832;

    public static int md_theme_on_background = 2131099833;

    public static int md_theme_on_error = 2131099834;

    public static int md_theme_on_error_container = 2131099835;

    public static int md_theme_on_primary = 2131099836;

    public static int md_theme_on_primary_container = 2131099837;

    public static int md_theme_on_secondary = 2131099838;

    public static int md_theme_on_secondary_container = 2131099839;

    public static int md_theme_on_surface = 2131099840;

    public static int md_theme_on_surface_variant = 2131099841;

    public static int md_theme_on_tertiary = 2131099842;

    public static int md_theme_on_tertiary_container = 2131099843;

    public static int md_theme_outline = 2131099844;

    public static int md_theme_outline_variant = 2131099845;

    public static int md_theme_primary = 2131099846;

    public static int md_theme_primary_container = 2131099847;

    public static int md_theme_secondary = 2131099848;

    public static int md_theme_secondary_container = 2131099849;

    public static int md_theme_surface = 2131099850;

    public static int md_theme_surface_variant = 2131099851;

    public static int md_theme_tertiary = 2131099852;

    public static int md_theme_tertiary_container = 2131099853;

    public static int wild_ads_blue = 2131099880;

    public static int wild_ads_green = 2131099881;

    public static int wild_ads_orange = 2131099882;

    public static int wild_ads_red = 2131099883;

    private color() {
    }
  }

  public static final class drawable {
    public static int card_background = 2131230870;

    public static int ic_analytics = 2131230915;

    public static int ic_chevron_right = 2131230922;

    public static int ic_close = 2131230923;

    public static int ic_settings = 2131230929;

    public static int levelplay_button_shape = 2131230932;

    public static int primary_button_background = 2131231106;

    public static int secondary_button_background = 2131231107;

    public static int wild_ads_logo = 2131231112;

    private drawable() {
    }
  }

  public static final class id {
    public static int cache_attempt_id_row = 2131361792;

    public static int cache_attempt_id_value = 2131361793;

    public static int event_name_value = 2131361794;

    public static int parameter_count_value = 2131361795;

    public static int parameter_key = 2131361796;

    public static int parameter_value = 2131361797;

    public static int parameters_container = 2131361798;

    public static int timestamp_value = 2131361799;

    public static int toolbar = 2131361800;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_analytics_event_details = 2131558400;

    public static int analytics_parameter_item = 2131558401;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 2131755055;

    public static int banner = 2131755068;

    public static int close = 2131755079;

    public static int destroy = 2131755128;

    public static int initialize = 2131755158;

    public static int initializing = 2131755159;

    public static int interstitial = 2131755160;

    public static int interstitialAvailable = 2131755161;

    public static int isButtonState = 2131755162;

    public static int levelplay_mediation = 2131755163;

    public static int load = 2131755164;

    public static int loading = 2131755165;

    public static int mediation_selection = 2131755219;

    public static int rewardAvailable = 2131755236;

    public static int rewarded_dialog_header = 2131755237;

    public static int rewarded_dialog_message = 2131755238;

    public static int rewarded_video = 2131755239;

    public static int rvButtonState = 2131755240;

    public static int show = 2131755249;

    public static int showBanner = 2131755250;

    public static int showInterstitial = 2131755251;

    public static int showReward = 2131755252;

    public static int test_mediation = 2131755254;

    public static int version = 2131755255;

    public static int wild_ads_force_close_content_description = 2131755257;

    private string() {
    }
  }

  public static final class style {
    public static int AdUnderlayTheme = 2131820544;

    private style() {
    }
  }
}
