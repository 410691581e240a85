package com.brivinex.variants;

public final class R {
  private R() {}

  public static final class color {
    public static int launcher_icon_background = 2130837508;

    private color() {}
  }

  public static final class drawable {
    public static int active_hand_indicator = 2130968576;
    public static int app_icon_master = 2130968577;
    public static int atlantic_city_game_table = 2130968578;
    public static int atlantic_city_table = 2130968579;
    public static int back_to_table_button = 2130968580;
    public static int balance_chip = 2130968581;
    public static int balance_frame = 2130968582;
    public static int bet_chip_black = 2130968583;
    public static int bet_chip_gold = 2130968584;
    public static int bet_chip_green = 2130968585;
    public static int bet_chip_purple = 2130968586;
    public static int bet_chip_red = 2130968587;
    public static int blackjack_house_of_21 = 2130968588;
    public static int blackjack_switch_game_table = 2130968589;
    public static int blackjack_switch_table = 2130968590;
    public static int card_ace_black = 2130968591;
    public static int card_ace_red = 2130968592;
    public static int card_jack_black = 2130968593;
    public static int card_jack_red = 2130968594;
    public static int card_king_black = 2130968595;
    public static int card_king_red = 2130968596;
    public static int card_queen_black = 2130968597;
    public static int card_queen_red = 2130968598;
    public static int choose_table_button = 2130968599;
    public static int claim_button = 2130968600;
    public static int classic_card_back = 2130968601;
    public static int classic_game_table = 2130968602;
    public static int classic_table = 2130968603;
    public static int daily_bonus_chips = 2130968604;
    public static int deal_button = 2130968605;
    public static int double_button = 2130968606;
    public static int european_game_table = 2130968607;
    public static int european_table = 2130968608;
    public static int hand_total_badge = 2130968609;
    public static int hit_button = 2130968610;
    public static int insurance_no_button = 2130968617;
    public static int insurance_yes_button = 2130968618;
    public static int loading_screen_master = 2130968619;
    public static int lobby_background = 2130968620;
    public static int play_button = 2130968634;
    public static int rescue_button = 2130968635;
    public static int reward_gift = 2130968636;
    public static int rules_button = 2130968637;
    public static int settings_button = 2130968638;
    public static int spanish_21_game_table = 2130968639;
    public static int spanish_21_table = 2130968640;
    public static int split_button = 2130968641;
    public static int stand_button = 2130968642;
    public static int surrender_button = 2130968643;
    public static int table_card_frame = 2130968644;
    public static int table_play_button = 2130968645;
    public static int vegas_strip_game_table = 2130968646;
    public static int vegas_strip_table = 2130968647;

    private drawable() {}
  }

  public static final class font {
    public static int cinzel_black = 2131034112;
    public static int cinzel_bold = 2131034113;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131296256;
    public static int ic_launcher_foreground = 2131296257;
    public static int ic_launcher_round = 2131296258;

    private mipmap() {}
  }

  public static final class raw {
    public static int blackjack = 2131361792;
    public static int card_deal = 2131361793;
    public static int daily_bonus_claim = 2131361794;
    public static int flip_card = 2131361795;
    public static int lobby_music = 2131361796;
    public static int win = 2131361797;

    private raw() {}
  }

  public static final class style {
    public static int Theme_Blackjack = 2131492873;

    private style() {}
  }
}
