/*
 * Holds fixed integer identifiers, grouped into three nested holder classes by the kind of item
 * each names: strings, ids and drawables. Nothing is computed or shared at runtime. Every member
 * is a public static final int, so any code referring to one has the literal value copied in when
 * it is compiled. The classes are final and have no instance state, so they serve only as
 * namespaces for the constants.
 */
package com.dalriro;

/**
 * The outer class declares no fields of its own; all of the values live in its static nested
 * classes and are reached through them by qualified name.
 */
public final class VideoLibraryResources {
    /**
     * Three text constants whose values are distinct and ascend in source order.
     */
    public static final class StringResources {
        public static final int app_name = 2131623982;
        public static final int empty_video_url = 2131624112;
        public static final int status_bar_notification_info_overflow = 2131624370;
    }

    /**
     * The values ascend in source order from action_container through top; the block after the
     * blank line restarts lower, so its entries fall inside that earlier range rather than after
     * it.
     */
    public static final class IdResources {
        public static final int action_container = 2131296276;
        public static final int action_divider = 2131296278;
        public static final int action_image = 2131296279;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296312;
        public static final int blocking = 2131296326;
        public static final int bottom = 2131296330;
        public static final int chronometer = 2131296374;
        public static final int end = 2131296487;
        public static final int forever = 2131296537;
        public static final int icon = 2131296575;
        public static final int icon_group = 2131296576;
        public static final int info = 2131296593;
        public static final int italic = 2131296595;
        public static final int item_touch_helper_previous_elevation = 2131296599;
        public static final int left = 2131296633;
        public static final int line1 = 2131296637;
        public static final int line3 = 2131296638;
        public static final int none = 2131296794;
        public static final int normal = 2131296795;
        public static final int notification_background = 2131296798;
        public static final int notification_main_column = 2131296803;
        public static final int notification_main_column_container = 2131296804;
        public static final int right = 2131296885;
        public static final int right_icon = 2131296887;
        public static final int right_side = 2131296889;
        public static final int surfaceView = 2131296990;
        public static final int tag_transition_group = 2131297006;
        public static final int text = 2131297011;
        public static final int text2 = 2131297012;
        public static final int time = 2131297020;
        public static final int title = 2131297024;
        public static final int top = 2131297040;

        /**
         * Because these constants are inlined at compile time, changing a value here reaches a
         * caller only after that caller is recompiled; until then the caller keeps the old number.
         */
        public static final int cover = 2131296440;
        public static final int loading = 2131296650;
        public static final int start = 2131296973;
        public static final int texture_view = 2131297019;
    }

    /**
     * As with the ids, the first block ascends from news_video_loading to video_loading, and the
     * block after the blank line holds lower values.
     */
    public static final class DrawableResources {
        public static final int news_video_loading = 2131231115;
        public static final int news_video_pause = 2131231116;
        public static final int news_video_play = 2131231117;
        public static final int notification_action_background = 2131231121;
        public static final int notification_bg = 2131231122;
        public static final int notification_bg_low = 2131231123;
        public static final int notification_bg_low_normal = 2131231124;
        public static final int notification_bg_low_pressed = 2131231125;
        public static final int notification_bg_normal = 2131231126;
        public static final int notification_bg_normal_pressed = 2131231127;
        public static final int notification_icon_background = 2131231128;
        public static final int notification_template_icon_bg = 2131231130;
        public static final int notification_template_icon_low_bg = 2131231131;
        public static final int notification_tile_bg = 2131231132;
        public static final int notify_panel_notification_icon_bg = 2131231137;
        public static final int video_loading = 2131231237;

        /**
         * Source order is not numeric order here, so when adding a constant, check by hand that
         * its value does not repeat one already in this group.
         */
        public static final int click_video_pause_selector = 2131230918;
        public static final int click_video_play_selector = 2131230919;
        public static final int gif_icon = 2131231035;
    }
}
