package com.dw.btime.ui;

/**
 * Wrapper class for R.java
 */

public final class R {
    private R(){}

    public static final class mipmap{//图片资源定义
        private mipmap(){}
        public static final int ic_launcher = 0x7f0c0004;
        public static final int ic_launcher_round = 0x7f0c0005;
        public static final int ic_course_pay_selected = 0x7f0c0002;
        public static final int ic_course_pay_unselected = 0x7f0c0003;
        public static final int ic_baby_set_unselect = 0x7f0c0001;
        public static final int ic_baby_set_select = 0x7f0c0000;
    }

    public static final class drawable{
        private drawable() { }
        public static final int ic_launcher_background = 0x7f08027b;
        public static final int ic_launcher_foreground = 0x7f08027c;
        public static final int common_button1_bg = 0x7f080127;
        public static final int common_button2_bg = 0x7f080129;
        public static final int common_button3_bg = 0x7f08012b;
        public static final int common_button4_bg = 0x7f08012c;
        public static final int common_button5_bg = 0x7f08012d;
        public static final int common_button6_bg = 0x7f08012e;
    }

    public static final class color{
        private color(){}
        //颜色定义
        public static final int colorPrimary = 0x7f060059;
        public static final int colorPrimaryDark = 0x7f06005a;
        public static final int colorAccent = 0x7f060058;

        public static final int color_000000 = 0x7f06005b;
        public static final int color_333333 = 0x7f06005f;
        public static final int color_777777 = 0x7f06006c;
        public static final int color_AAAAAA = 0x7f060074;
        public static final int color_CCCCCC = 0x7f060078;
        public static final int color_FFFFFF = 0x7f060088;
        public static final int color_FFC028 = 0x7f060087;
        public static final int color_5D6989 = 0x7f060066;
        public static final int color_8291B6 = 0x7f06006d;
        public static final int color_4977AC = 0x7f060062;
        public static final int color_FFA42F = 0x7f060086;
        public static final int color_ED8612 = 0x7f06007c;
        public static final int color_B4282D = 0x7f060075;
        public static final int color_FD5134 = 0x7f060082;
        public static final int color_8AD55C = 0x7f06006f;
        public static final int color_F5F6F7 = 0x7f060080;
        public static final int color_F2F2F2 = 0x7f06007f;
        public static final int color_E0E0E0 = 0x7f06007a;
        //common_btn_color定义
        public static final int common_button1_text_color = 0x7f0600ca;
        public static final int common_button2_text_color = 0x7f0600cb;
    }

    public static final class dimen{
        private dimen(){}
        public static final int text_size_f1 = 0x7f07049e;
        public static final int text_size_f2 = 0x7f07049f;
        public static final int text_size_f3 = 0x7f0704a0;
        public static final int text_size_f4 = 0x7f0704a1;
        public static final int text_size_f5 = 0x7f0704a2;
    }

    public static final class string {
        private string() { }

        public static final int app_name = 0x7f0f0064;
    }

    public static final class style{
        private style(){}
        public static final int CommonButton1Style = 0x7f1000ae;
        public static final int CommonButton2Style = 0x7f1000af;
        public static final int CommonButton3Style = 0x7f1000b0;
        public static final int CommonButton4Style = 0x7f1000b1;
        public static final int CommonButton5Style = 0x7f1000b2;
        public static final int CommonButton6Style = 0x7f1000b3;
        public static final int CommonDivider1 = 0x7f1000b4;
        public static final int CommonDivider2 = 0x7f1000b5;
        public static final int CommonTextStyleF1 = 0x7f1000b6;
        public static final int CommonTextStyleF2 = 0x7f1000b7;
        public static final int CommonTextStyleF3 = 0x7f1000b8;
        public static final int CommonTextStyleF4 = 0x7f1000b9;
        public static final int CommonTextStyleF5 = 0x7f1000ba;
    }

}
