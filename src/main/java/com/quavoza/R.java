package com.quavoza;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f01012f;
        public static final int reverseLayout = 0x7f010131;
        public static final int spanCount = 0x7f010130;
        public static final int stackFromEnd = 0x7f010132;
    }
    public static final class color {
        public static final int accent_color = 0x7f0e0007;
        public static final int dark_color = 0x7f0e002f;
        public static final int light_color = 0x7f0e004a;
        public static final int primary_color = 0x7f0e0060;
        public static final int primary_color_dark = 0x7f0e0061;
    }
    public static final class dimen {
        public static final int alphabet_padding = 0x7f0a0051;
        public static final int alphabet_width = 0x7f0a0052;
        public static final int empty_space = 0x7f0a006d;
        public static final int font_large = 0x7f0a0070;
        public static final int font_medium = 0x7f0a0071;
        public static final int font_small = 0x7f0a0072;
        public static final int font_x_large = 0x7f0a0073;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0077;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0a0078;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0a0079;
        public static final int large_space = 0x7f0a007a;
        public static final int line_space = 0x7f0a007b;
        public static final int medium_space = 0x7f0a00a2;
        public static final int small_space = 0x7f0a00a8;
        public static final int xlarge_space = 0x7f0a00a9;
        public static final int xxlarge_space = 0x7f0a00aa;
    }
    public static final class drawable {
        public static final int alphabet_background_color = 0x7f02004e;
        public static final int bubble = 0x7f020056;
        public static final int handle = 0x7f0200b4;
    }
    public static final class id {
        public static final int alphabet = 0x7f0f00ab;
        public static final int fastscroller_bubble = 0x7f0f00a9;
        public static final int fastscroller_handle = 0x7f0f00aa;
        public static final int item_touch_helper_previous_elevation = 0x7f0f0006;
        public static final int tv_word = 0x7f0f00ed;
    }
    public static final class layout {
        public static final int fast_scroller = 0x7f040040;
        public static final int item_alphabet_layout = 0x7f04004d;
    }
    public static final class string {
        public static final int app_name = 0x7f080043;
    }
    public static final class styleable {
        public static final int[] RecyclerView = { 0x010100c4, 0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
