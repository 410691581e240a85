package androidx.loader;

public final class R {
  private R() {}

  public static final class attr {
    public static int alpha = 2130771970;
    public static int font = 2130771982;
    public static int fontProviderAuthority = 2130771983;
    public static int fontProviderCerts = 2130771984;
    public static int fontProviderFetchStrategy = 2130771986;
    public static int fontProviderFetchTimeout = 2130771987;
    public static int fontProviderPackage = 2130771988;
    public static int fontProviderQuery = 2130771989;
    public static int fontStyle = 2130771991;
    public static int fontVariationSettings = 2130771992;
    public static int fontWeight = 2130771993;
    public static int ttcIndex = 2130772015;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2130837509;
    public static int notification_icon_bg_color = 2130837510;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2130903040;
    public static int compat_button_inset_vertical_material = 2130903041;
    public static int compat_button_padding_horizontal_material = 2130903042;
    public static int compat_button_padding_vertical_material = 2130903043;
    public static int compat_control_corner_material = 2130903044;
    public static int compat_notification_large_icon_max_height = 2130903045;
    public static int compat_notification_large_icon_max_width = 2130903046;
    public static int notification_action_icon_size = 2130903047;
    public static int notification_action_text_size = 2130903048;
    public static int notification_big_circle_margin = 2130903049;
    public static int notification_content_margin_start = 2130903050;
    public static int notification_large_icon_height = 2130903051;
    public static int notification_large_icon_width = 2130903052;
    public static int notification_main_column_padding_top = 2130903053;
    public static int notification_media_narrow_margin = 2130903054;
    public static int notification_right_icon_size = 2130903055;
    public static int notification_right_side_padding_top = 2130903056;
    public static int notification_small_icon_background_padding = 2130903057;
    public static int notification_small_icon_size_as_large = 2130903058;
    public static int notification_subtext_size = 2130903059;
    public static int notification_top_pad = 2130903060;
    public static int notification_top_pad_large_text = 2130903061;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 2130968621;
    public static int notification_bg = 2130968622;
    public static int notification_bg_low = 2130968623;
    public static int notification_bg_low_normal = 2130968624;
    public static int notification_bg_low_pressed = 2130968625;
    public static int notification_bg_normal = 2130968626;
    public static int notification_bg_normal_pressed = 2130968627;
    public static int notification_icon_background = 2130968628;
    public static int notification_template_icon_bg = 2130968630;
    public static int notification_template_icon_low_bg = 2130968631;
    public static int notification_tile_bg = 2130968632;
    public static int notify_panel_notification_icon_bg = 2130968633;

    private drawable() {}
  }

  public static final class id {
    public static int action_container = 2131099681;
    public static int action_divider = 2131099682;
    public static int action_image = 2131099683;
    public static int action_text = 2131099684;
    public static int actions = 2131099685;
    public static int async = 2131099693;
    public static int blocking = 2131099695;
    public static int chronometer = 2131099697;
    public static int forever = 2131099705;
    public static int icon = 2131099711;
    public static int icon_group = 2131099712;
    public static int info = 2131099713;
    public static int italic = 2131099716;
    public static int line1 = 2131099718;
    public static int line3 = 2131099719;
    public static int normal = 2131099723;
    public static int notification_background = 2131099724;
    public static int notification_main_column = 2131099725;
    public static int notification_main_column_container = 2131099726;
    public static int right_icon = 2131099730;
    public static int right_side = 2131099731;
    public static int tag_transition_group = 2131099747;
    public static int tag_unhandled_key_event_manager = 2131099748;
    public static int tag_unhandled_key_listeners = 2131099749;
    public static int text = 2131099751;
    public static int text2 = 2131099752;
    public static int time = 2131099753;
    public static int title = 2131099754;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131165185;

    private integer() {}
  }

  public static final class layout {
    public static int notification_action = 2131230723;
    public static int notification_action_tombstone = 2131230724;
    public static int notification_template_custom_big = 2131230725;
    public static int notification_template_icon_group = 2131230726;
    public static int notification_template_part_chronometer = 2131230727;
    public static int notification_template_part_time = 2131230728;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131427420;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131492868;
    public static int TextAppearance_Compat_Notification_Info = 2131492869;
    public static int TextAppearance_Compat_Notification_Line2 = 2131492870;
    public static int TextAppearance_Compat_Notification_Time = 2131492871;
    public static int TextAppearance_Compat_Notification_Title = 2131492872;
    public static int Widget_Compat_NotificationActionContainer = 2131492874;
    public static int Widget_Compat_NotificationActionText = 2131492875;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    public static int[] ColorStateListItem = new int[] {
      0x010101a5, 0x0101031f, 0x01010647, 0x7f010002, 0x7f01001b
    };
    public static int[] FontFamily = new int[] {
      0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
      0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016
    };
    public static int[] FontFamilyFont = new int[] {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
      0x01010570, 0x7f01000e, 0x7f010017, 0x7f010018,
      0x7f010019, 0x7f01002f
    };
    public static int[] GradientColor = new int[] {
      0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
      0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
      0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    public static int[] GradientColorItem = new int[] { 0x010101a5, 0x01010514 };

    private styleable() {}
  }
}
