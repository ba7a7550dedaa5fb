package com.dw.btime.module.qbb_fun;

public final class R {
    private R(){}

    public static final class string {
        private string(){}

        public static final int app_name = 2131689572;

    }

    public static final class attr {
        private attr(){}

        public static final int freezesAnimation = 2130968779;
        public static final int gifSource        = 2130968781;
        public static final int isOpaque         = 2130968814;
        public static final int loopCount        = 2130968906;
    }

    public static final class styleable {
        private styleable(){}

        public static final int[] GifTextureView = {2130968781, 2130968814};
        public static final int   GifTextureView_gifSource = 0;
        public static final int   GifTextureView_isOpaque  = 1;

        public static final int[] GifView = {2130968779, 2130968906};
        public static final int   GifView_freezesAnimation = 0;
        public static final int   GifView_loopCount        = 1;
    }
}
