package com.htc.footprints.widgets;

public final class R {
    public static final class anim {
        public static final int bottom_in_01=0x7f040000;
        public static final int bottom_in_02=0x7f040001;
        public static final int bottom_in_02_no_alpha=0x7f040002;
        public static final int bottom_out_01=0x7f040003;
        public static final int bottom_out_02=0x7f040004;
        public static final int bottom_out_02_no_alpha=0x7f040005;
        public static final int top_in=0x7f040006;
        public static final int top_out=0x7f040007;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int count_xl_font_color=0x7f060002;
        public static final int date_xl_font_color=0x7f060001;
        public static final int footprint_name_xl_font_color=0x7f060000;
        public static final int footprints_date_font_color=0x7f060005;
        public static final int footprints_hint_font_color=0x7f060006;
        public static final int footprints_name_font_color=0x7f060004;
        public static final int no_sd_card_xl_font_color=0x7f060003;
        public static final int picture_image_view_date_font_color=0x7f060008;
        public static final int picture_image_view_footprint_name_font_color=0x7f060007;
    }
    public static final class dimen {
        public static final int action_bar_height=0x7f070008;
        public static final int action_bar_margin_left=0x7f070009;
        public static final int action_bar_margin_top=0x7f07000a;
        public static final int btn_add_layout_height=0x7f07002e;
        public static final int btn_add_layout_width=0x7f07002d;
        public static final int btn_add_margin_left=0x7f07002f;
        public static final int btn_add_margin_top=0x7f070030;
        public static final int count_xl_font_size=0x7f07001c;
        public static final int count_xl_height=0x7f07001e;
        public static final int count_xl_margin_left=0x7f07001f;
        public static final int count_xl_margin_top=0x7f070020;
        public static final int count_xl_width=0x7f07001d;
        public static final int date_xl_font_size=0x7f070019;
        public static final int date_xl_height=0x7f070018;
        public static final int date_xl_margin_left=0x7f07001a;
        public static final int date_xl_margin_top=0x7f07001b;
        public static final int date_xl_width=0x7f070017;
        public static final int footprint_name_xl_font_margin_left=0x7f070014;
        public static final int footprint_name_xl_font_margin_top=0x7f070015;
        public static final int footprint_name_xl_font_size=0x7f070013;
        public static final int footprint_name_xl_width=0x7f070016;
        public static final int footprints_date_font_size=0x7f07003a;
        public static final int footprints_date_margin_left=0x7f07003c;
        public static final int footprints_date_margin_top=0x7f07003d;
        public static final int footprints_date_width=0x7f07003b;
        public static final int footprints_hint_font_size=0x7f07003e;
        public static final int footprints_hint_padding_bottom=0x7f070041;
        public static final int footprints_hint_padding_left=0x7f070040;
        public static final int footprints_hint_width=0x7f07003f;
        public static final int footprints_name_font_size=0x7f070036;
        public static final int footprints_name_margin_left=0x7f070038;
        public static final int footprints_name_margin_top=0x7f070039;
        public static final int footprints_name_width=0x7f070037;
        public static final int footprints_polariod_rot_height=0x7f070003;
        public static final int footprints_polariod_rot_margin_left=0x7f070000;
        public static final int footprints_polariod_rot_margin_top=0x7f070001;
        public static final int footprints_polariod_rot_width=0x7f070002;
        public static final int no_sd_card_xl_font_size=0x7f070025;
        public static final int no_sd_card_xl_margin_left=0x7f070027;
        public static final int no_sd_card_xl_margin_top=0x7f070028;
        public static final int no_sd_card_xl_width=0x7f070026;
        public static final int photo_height=0x7f070033;
        public static final int photo_margin_left=0x7f070034;
        public static final int photo_margin_top=0x7f070035;
        public static final int photo_width=0x7f070032;
        public static final int photo_xl_height=0x7f070010;
        public static final int photo_xl_margin_left=0x7f070011;
        public static final int photo_xl_margin_top=0x7f070012;
        public static final int photo_xl_width=0x7f07000f;
        public static final int picture_frame_height=0x7f070031;
        public static final int picture_image_view_date_font_size=0x7f070046;
        public static final int picture_image_view_footprint_name_font_size=0x7f070044;
        public static final int picture_image_view_footprint_name_margin_bottom=0x7f070045;
        public static final int picture_image_view_photo_height=0x7f070043;
        public static final int picture_image_view_photo_width=0x7f070042;
        public static final int picture_image_view_xl_height=0x7f07000c;
        public static final int picture_image_view_xl_margin_left=0x7f07000d;
        public static final int picture_image_view_xl_margin_top=0x7f07000e;
        public static final int picture_image_view_xl_width=0x7f07000b;
        public static final int picture_view_height=0x7f070047;
        public static final int play_button_xl_height=0x7f070022;
        public static final int play_button_xl_margin_left=0x7f070023;
        public static final int play_button_xl_margin_top=0x7f070024;
        public static final int play_button_xl_width=0x7f070021;
        public static final int widget_frame_layout_height=0x7f07002a;
        public static final int widget_frame_layout_width=0x7f070029;
        public static final int widget_frame_margin_left=0x7f07002b;
        public static final int widget_frame_margin_top=0x7f07002c;
        public static final int widget_main_view_height=0x7f070005;
        public static final int widget_main_view_margin_left=0x7f070006;
        public static final int widget_main_view_margin_top=0x7f070007;
        public static final int widget_main_view_width=0x7f070004;
    }
    public static final class drawable {
        public static final int bg_photo=0x7f020000;
        public static final int common_list_icon_button=0x7f020001;
        public static final int common_play_button=0x7f020002;
        public static final int footprint_add=0x7f020003;
        public static final int footprint_add_btn=0x7f020004;
        public static final int footprint_add_btn_focus=0x7f020005;
        public static final int footprint_add_btn_press=0x7f020006;
        public static final int footprint_add_icon_button=0x7f020007;
        public static final int footprint_add_small_icon_button=0x7f020008;
        public static final int footprint_photo_multi=0x7f020009;
        public static final int footprint_xl_icon=0x7f02000a;
        public static final int footprint_xl_icon_press=0x7f02000b;
        public static final int footprints_btn_play=0x7f02000c;
        public static final int footprints_btn_play_press=0x7f02000d;
        public static final int footprints_footprint_polariod=0x7f02000e;
        public static final int footprints_footprint_polariod_rot=0x7f02000f;
        public static final int footprints_icon_pause=0x7f020010;
        public static final int footprints_icon_pause_press=0x7f020011;
        public static final int footprints_icon_pause_rest=0x7f020012;
        public static final int footprints_icon_play=0x7f020013;
        public static final int footprints_icon_play_press=0x7f020014;
        public static final int footprints_icon_play_rest=0x7f020015;
        public static final int footprints_small_icon=0x7f020016;
        public static final int footprints_small_icon_press=0x7f020017;
        public static final int icon=0x7f020018;
        public static final int nav_bar_assets_icon_list_normal=0x7f020019;
        public static final int nav_bar_assets_icon_list_press=0x7f02001a;
        public static final int photo_not_available=0x7f02001b;
        public static final int preview_footprint_xl=0x7f02001c;
        public static final int preview_footprints_small=0x7f02001d;
    }
    public static final class id {
        public static final int action_bar=0x7f090007;
        public static final int btn_add_footprint=0x7f090003;
        public static final int count=0x7f09000e;
        public static final int date=0x7f09000b;
        public static final int footprint_container_wl=0x7f090004;
        public static final int footprint_name=0x7f09000a;
        public static final int footprints_polariod_rot=0x7f090005;
        public static final int main_panel=0x7f090002;
        public static final int mainview=0x7f090006;
        public static final int no_sd_card=0x7f09000c;
        public static final int photo=0x7f090009;
        public static final int picture_frame=0x7f090008;
        public static final int picture_image_view=0x7f09000d;
        public static final int picture_view=0x7f090010;
        public static final int play_button=0x7f09000f;
        public static final int switcher=0x7f090000;
        public static final int widget_frame=0x7f090001;
    }
    public static final class layout {
        public static final int build_id=0x7f030000;
        public static final int footprints_widget=0x7f030001;
        public static final int footprints_widget_xl=0x7f030002;
        public static final int picture_image_view=0x7f030003;
        public static final int picture_image_view_small=0x7f030004;
        public static final int picture_image_view_xl=0x7f030005;
        public static final int picture_item=0x7f030006;
    }
    public static final class string {
        public static final int add_widget=0x7f080008;
        public static final int ap_version_id=0x7f080007;
        public static final int app_name=0x7f080000;
        public static final int footprints=0x7f080009;
        public static final int home_widget_plugins=0x7f08000a;
        public static final int htc_company_short_name=0x7f080005;
        public static final int htc_private_app=0x7f080006;
        public static final int text_loading_footprints=0x7f080004;
        public static final int text_no_footprints=0x7f080001;
        public static final int text_no_sd_card=0x7f080002;
        public static final int title_no_sd_card=0x7f080003;
    }
    public static final class xml {
        public static final int home_widgets=0x7f050000;
    }
}
