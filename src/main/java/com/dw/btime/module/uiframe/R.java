package com.dw.btime.module.uiframe;

public final class R {
  private R() {}

  public static final class anim {
    public static final int bt_waitting_dialog = 2130771989;

    private anim() {
    }
  }

  public static final class attr {
    public static final int arcColor = 2130968618;

    public static final int borderWidth = 2130968644;

    public static final int progressRadius = 2130968964;

    private attr() {
    }
  }

  public static final class color {
    public static final int colorAccent = 2131099736;

    public static final int colorPrimary = 2131099737;

    public static final int colorPrimaryDark = 2131099738;

    public static final int color_000000 = 2131099739;

    public static final int color_333333 = 2131099743;

    public static final int color_4977AC = 2131099746;

    public static final int color_5D6989 = 2131099750;

    public static final int color_777777 = 2131099756;

    public static final int color_8291B6 = 2131099757;

    public static final int color_8AD55C = 2131099759;

    public static final int color_AAAAAA = 2131099764;

    public static final int color_B4282D = 2131099765;

    public static final int color_CCCCCC = 2131099768;

    public static final int color_E0E0E0 = 2131099770;

    public static final int color_ED8612 = 2131099772;

    public static final int color_F2F2F2 = 2131099775;

    public static final int color_F5F6F7 = 2131099776;

    public static final int color_FD5134 = 2131099778;

    public static final int color_FFA42F = 2131099782;

    public static final int color_FFC028 = 2131099783;

    public static final int color_FFFFFF = 2131099784;

    public static final int common_button1_text_color = 2131099850;

    public static final int common_button2_text_color = 2131099851;

    private color() {
    }
  }

  public static final class dimen {
    public static final int text_size_f1 = 2131166366;

    public static final int text_size_f2 = 2131166367;

    public static final int text_size_f3 = 2131166368;

    public static final int text_size_f4 = 2131166369;

    public static final int text_size_f5 = 2131166370;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int bg_bt_waitting_dialog = 2131230870;

    public static final int common_button1_bg = 2131231015;

    public static final int common_button2_bg = 2131231017;

    public static final int common_button3_bg = 2131231019;

    public static final int common_button4_bg = 2131231020;

    public static final int common_button5_bg = 2131231021;

    public static final int common_button6_bg = 2131231022;

    public static final int ic_bt_waitting_dialog = 2131231265;

    public static final int ic_empty_no_data = 2131231300;

    public static final int ic_empty_no_net = 2131231302;

    public static final int ic_launcher_background = 2131231355;

    public static final int ic_launcher_foreground = 2131231356;

    private drawable() {
    }
  }

  public static final class id {
    public static final int progress = 2131297003;

    public static final int title_tv = 2131297197;

    private id() {
    }
  }

  public static final class layout {
    public static final int bt_custom_waitting_dialog = 2131427433;

    public static final int list_load_more = 2131427583;

    private layout() {
    }
  }

  public static final class mipmap {
    public static final int ic_baby_set_select = 2131492864;

    public static final int ic_baby_set_unselect = 2131492865;

    public static final int ic_course_pay_selected = 2131492866;

    public static final int ic_course_pay_unselected = 2131492867;

    public static final int ic_launcher = 2131492868;

    public static final int ic_launcher_round = 2131492869;

    private mipmap() {
    }
  }

  public static final class string {
    public static final int app_name = 2131689572;

    public static final int loadinfo = 2131690172;

    public static final int waiting = 2131693505;

    private string() {
    }
  }

  public static final class style {
    public static final int CommonButton1Style = 2131755182;

    public static final int CommonButton2Style = 2131755183;

    public static final int CommonButton3Style = 2131755184;

    public static final int CommonButton4Style = 2131755185;

    public static final int CommonButton5Style = 2131755186;

    public static final int CommonButton6Style = 2131755187;

    public static final int CommonDivider1 = 2131755188;

    public static final int CommonDivider2 = 2131755189;

    public static final int CommonTextStyleF1 = 2131755190;

    public static final int CommonTextStyleF2 = 2131755191;

    public static final int CommonTextStyleF3 = 2131755192;

    public static final int CommonTextStyleF4 = 2131755193;

    public static final int CommonTextStyleF5 = 2131755194;

    public static final int bt_waitting_dialog = 2131755420;

    private style() {
    }
  }

  public static final class styleable {
    public static final int[] BTCircleProgress = {2130968618, 2130968644, 2130968964};

    public static final int BTCircleProgress_arcColor = 0;

    public static final int BTCircleProgress_borderWidth = 1;

    public static final int BTCircleProgress_progressRadius = 2;

    private styleable() {
    }
  }
}
