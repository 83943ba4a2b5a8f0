package com.lottiefiles.dotlottie.core;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int dotLottie_autoplay = 2130903420;
        public static int dotLottie_backgroundColor = 2130903421;
        public static int dotLottie_loop = 2130903422;
        public static int dotLottie_marker = 2130903423;
        public static int dotLottie_playMode = 2130903424;
        public static int dotLottie_speed = 2130903425;
        public static int dotLottie_src = 2130903426;
        public static int dotLottie_useFrameInterpolation = 2130903427;
    }

    public static final class id {
        private id() {}

        public static int normal = 2131296619;
        public static int reverse = 2131296669;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] DotLottieAnimation = {0x7f03017c, 0x7f03017d, 0x7f03017e, 0x7f03017f, 0x7f030180,
                0x7f030181, 0x7f030182, 0x7f030183};
        public static int DotLottieAnimation_dotLottie_autoplay = 0;
        public static int DotLottieAnimation_dotLottie_backgroundColor = 1;
        public static int DotLottieAnimation_dotLottie_loop = 2;
        public static int DotLottieAnimation_dotLottie_marker = 3;
        public static int DotLottieAnimation_dotLottie_playMode = 4;
        public static int DotLottieAnimation_dotLottie_speed = 5;
        public static int DotLottieAnimation_dotLottie_src = 6;
        public static int DotLottieAnimation_dotLottie_useFrameInterpolation = 7;
    }
}
