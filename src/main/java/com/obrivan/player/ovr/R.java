package com.obrivan.player.ovr;

public final class R {
    public static final class attr {
        public static final int ad_marker_color = 0x7f010014;
        public static final int ad_marker_width = 0x7f01000b;
        public static final int auto_show = 0x7f01001b;
        public static final int bar_height = 0x7f010009;
        public static final int buffered_color = 0x7f010012;
        public static final int controller_layout_id = 0x7f010000;
        public static final int default_artwork = 0x7f010018;
        public static final int fastforward_increment = 0x7f010001;
        public static final int hide_on_touch = 0x7f01001a;
        public static final int played_ad_marker_color = 0x7f010015;
        public static final int played_color = 0x7f010010;
        public static final int player_layout_id = 0x7f010002;
        public static final int repeat_toggle_modes = 0x7f010003;
        public static final int resize_mode = 0x7f010004;
        public static final int rewind_increment = 0x7f010005;
        public static final int scrubber_color = 0x7f010011;
        public static final int scrubber_disabled_size = 0x7f01000d;
        public static final int scrubber_dragged_size = 0x7f01000e;
        public static final int scrubber_drawable = 0x7f01000f;
        public static final int scrubber_enabled_size = 0x7f01000c;
        public static final int show_shuffle_button = 0x7f010006;
        public static final int show_timeout = 0x7f010007;
        public static final int shutter_background_color = 0x7f010017;
        public static final int surface_type = 0x7f010008;
        public static final int touch_target_height = 0x7f01000a;
        public static final int unplayed_color = 0x7f010013;
        public static final int use_artwork = 0x7f010016;
        public static final int use_controller = 0x7f010019;
    }

    public static final class color {
        public static final int exo_edit_mode_background_color = 0x7f050000;
    }

    public static final class dimen {
        public static final int exo_media_button_height = 0x7f060000;
        public static final int exo_media_button_width = 0x7f060001;
    }

    public static final class drawable {
        public static final int app_banner = 0x7f020000;
        public static final int app_icon = 0x7f020001;
        public static final int exo_controls_fastforward = 0x7f020002;
        public static final int exo_controls_next = 0x7f020003;
        public static final int exo_controls_pause = 0x7f020004;
        public static final int exo_controls_play = 0x7f020005;
        public static final int exo_controls_previous = 0x7f020006;
        public static final int exo_controls_repeat_all = 0x7f020007;
        public static final int exo_controls_repeat_off = 0x7f020008;
        public static final int exo_controls_repeat_one = 0x7f020009;
        public static final int exo_controls_rewind = 0x7f02000a;
        public static final int exo_controls_shuffle = 0x7f02000b;
        public static final int exo_edit_mode_logo = 0x7f02000c;
    }

    public static final class id {
        public static final int all = 0x7f070012;
        public static final int exo_artwork = 0x7f070000;
        public static final int exo_content_frame = 0x7f070001;
        public static final int exo_controller = 0x7f070002;
        public static final int exo_controller_placeholder = 0x7f070003;
        public static final int exo_duration = 0x7f070004;
        public static final int exo_ffwd = 0x7f070005;
        public static final int exo_next = 0x7f070006;
        public static final int exo_overlay = 0x7f070007;
        public static final int exo_pause = 0x7f070008;
        public static final int exo_play = 0x7f070009;
        public static final int exo_position = 0x7f07000a;
        public static final int exo_prev = 0x7f07000b;
        public static final int exo_progress = 0x7f07000c;
        public static final int exo_repeat_toggle = 0x7f07000d;
        public static final int exo_rew = 0x7f07000e;
        public static final int exo_shuffle = 0x7f07000f;
        public static final int exo_shutter = 0x7f070010;
        public static final int exo_subtitles = 0x7f070011;
        public static final int fill = 0x7f070015;
        public static final int fit = 0x7f070016;
        public static final int fixed_height = 0x7f070017;
        public static final int fixed_width = 0x7f070018;
        public static final int none = 0x7f070013;
        public static final int one = 0x7f070014;
        public static final int surface_view = 0x7f070019;
        public static final int texture_view = 0x7f07001a;
    }

    public static final class layout {
        public static final int exo_playback_control_view = 0x7f030000;
        public static final int exo_simple_player_view = 0x7f030001;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int exo_controls_fastforward_description = 0x7f040001;
        public static final int exo_controls_next_description = 0x7f040002;
        public static final int exo_controls_pause_description = 0x7f040003;
        public static final int exo_controls_play_description = 0x7f040004;
        public static final int exo_controls_previous_description = 0x7f040005;
        public static final int exo_controls_repeat_all_description = 0x7f040006;
        public static final int exo_controls_repeat_off_description = 0x7f040007;
        public static final int exo_controls_repeat_one_description = 0x7f040008;
        public static final int exo_controls_rewind_description = 0x7f040009;
        public static final int exo_controls_shuffle_description = 0x7f04000a;
        public static final int exo_controls_stop_description = 0x7f04000b;
        public static final int lib_name = 0x7f04000c;
    }

    public static final class style {
        public static final int ExoMediaButton = 0x7f080000;
        public static final int ExoMediaButton_FastForward = 0x7f080001;
        public static final int ExoMediaButton_Next = 0x7f080002;
        public static final int ExoMediaButton_Pause = 0x7f080003;
        public static final int ExoMediaButton_Play = 0x7f080004;
        public static final int ExoMediaButton_Previous = 0x7f080005;
        public static final int ExoMediaButton_Rewind = 0x7f080006;
        public static final int ExoMediaButton_Shuffle = 0x7f080007;
        public static final int UnityThemeSelector = 0x7f080008;
        public static final int UnityThemeSelector_Translucent = 0x7f080009;
    }

    public static final class styleable {
        public static final int[] AspectRatioFrameLayout = { 0x7f010004 };
        public static final int AspectRatioFrameLayout_resize_mode = 0;
        public static final int[] DefaultTimeBar = { 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015 };
        public static final int DefaultTimeBar_ad_marker_color = 11;
        public static final int DefaultTimeBar_ad_marker_width = 2;
        public static final int DefaultTimeBar_bar_height = 0;
        public static final int DefaultTimeBar_buffered_color = 9;
        public static final int DefaultTimeBar_played_ad_marker_color = 12;
        public static final int DefaultTimeBar_played_color = 7;
        public static final int DefaultTimeBar_scrubber_color = 8;
        public static final int DefaultTimeBar_scrubber_disabled_size = 4;
        public static final int DefaultTimeBar_scrubber_dragged_size = 5;
        public static final int DefaultTimeBar_scrubber_drawable = 6;
        public static final int DefaultTimeBar_scrubber_enabled_size = 3;
        public static final int DefaultTimeBar_touch_target_height = 1;
        public static final int DefaultTimeBar_unplayed_color = 10;
        public static final int[] PlaybackControlView = { 0x7f010000, 0x7f010001, 0x7f010003, 0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int PlaybackControlView_controller_layout_id = 0;
        public static final int PlaybackControlView_fastforward_increment = 1;
        public static final int PlaybackControlView_repeat_toggle_modes = 2;
        public static final int PlaybackControlView_rewind_increment = 3;
        public static final int PlaybackControlView_show_shuffle_button = 4;
        public static final int PlaybackControlView_show_timeout = 5;
        public static final int[] SimpleExoPlayerView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010004, 0x7f010005, 0x7f010007, 0x7f010008, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b };
        public static final int SimpleExoPlayerView_auto_show = 12;
        public static final int SimpleExoPlayerView_controller_layout_id = 0;
        public static final int SimpleExoPlayerView_default_artwork = 9;
        public static final int SimpleExoPlayerView_fastforward_increment = 1;
        public static final int SimpleExoPlayerView_hide_on_touch = 11;
        public static final int SimpleExoPlayerView_player_layout_id = 2;
        public static final int SimpleExoPlayerView_resize_mode = 3;
        public static final int SimpleExoPlayerView_rewind_increment = 4;
        public static final int SimpleExoPlayerView_show_timeout = 5;
        public static final int SimpleExoPlayerView_shutter_background_color = 8;
        public static final int SimpleExoPlayerView_surface_type = 6;
        public static final int SimpleExoPlayerView_use_artwork = 7;
        public static final int SimpleExoPlayerView_use_controller = 10;
    }
}
