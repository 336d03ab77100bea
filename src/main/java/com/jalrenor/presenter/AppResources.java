/*
 * Holds int constants in two nested groups, Drawables and Strings, that code refers to by name
 * instead of by number. Each is a public static final int set from a literal, so it is a
 * compile-time constant: the compiler copies the number into every class that reads it, and such a
 * read may serve as a switch case label. No method, state or call order is involved here.
 */
package com.jalrenor.presenter;

/**
 * Holds nothing but nested classes of constants, so nothing here varies at run time. A value
 * changes only by editing this file and recompiling every class that reads it, because classes
 * built earlier keep the number they inlined.
 */
public final class AppResources {

    /**
     * The decimal values in this group rise with each line, from 2131165190 at the top to
     * 2131165327 at the bottom, so no two of them are equal. Hex-written entries such as back are
     * not part of that run, and no code here checks them against it.
     */
    public static final class Drawables {
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
        public static final int abc_action_bar_item_background_material = 2131165191;
        public static final int abc_btn_borderless_material = 2131165192;
        public static final int abc_btn_check_material = 2131165193;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165194;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165195;
        public static final int abc_btn_colored_material = 2131165196;
        public static final int abc_btn_default_mtrl_shape = 2131165197;
        public static final int abc_btn_radio_material = 2131165198;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165199;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165200;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165201;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165202;
        public static final int abc_cab_background_internal_bg = 2131165203;
        public static final int abc_cab_background_top_material = 2131165204;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165205;
        public static final int abc_control_background_material = 2131165206;
        public static final int abc_dialog_material_background = 2131165207;
        public static final int abc_edit_text_material = 2131165208;
        public static final int abc_ic_ab_back_material = 2131165209;

        /**
         * Written in hex rather than decimal; Java reads both spellings as the same int type. The
         * leading 7 keeps the literal below 0x80000000, so the constant is positive rather than
         * wrapping to a negative int.
         */
        public static final int back = 0X7f07005c;

        /**
         * The decimal run resumes here at 2131165210, one above the entry just before back, so
         * back sits outside the sequence rather than taking a slot in it.
         */
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165210;
        public static final int abc_ic_clear_material = 2131165211;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165212;
        public static final int abc_ic_go_search_api_material = 2131165213;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165214;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165215;
        public static final int abc_ic_menu_overflow_material = 2131165216;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165217;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165218;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165219;
        public static final int abc_ic_search_api_material = 2131165220;
        public static final int abc_ic_star_black_16dp = 2131165221;
        public static final int abc_ic_star_black_36dp = 2131165222;
        public static final int abc_ic_star_black_48dp = 2131165223;
        public static final int abc_ic_star_half_black_16dp = 2131165224;
        public static final int abc_ic_star_half_black_36dp = 2131165225;
        public static final int abc_ic_star_half_black_48dp = 2131165226;
        public static final int abc_ic_voice_search_api_material = 2131165227;
        public static final int abc_item_background_holo_dark = 2131165228;
        public static final int abc_item_background_holo_light = 2131165229;
        public static final int abc_list_divider_mtrl_alpha = 2131165230;
        public static final int abc_list_focused_holo = 2131165231;
        public static final int abc_list_longpressed_holo = 2131165232;
        public static final int abc_list_pressed_holo_dark = 2131165233;
        public static final int abc_list_pressed_holo_light = 2131165234;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165235;
        public static final int abc_list_selector_background_transition_holo_light = 2131165236;
        public static final int abc_list_selector_disabled_holo_dark = 2131165237;
        public static final int abc_list_selector_disabled_holo_light = 2131165238;
        public static final int abc_list_selector_holo_dark = 2131165239;
        public static final int abc_list_selector_holo_light = 2131165240;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165241;
        public static final int abc_popup_background_mtrl_mult = 2131165242;
        public static final int abc_ratingbar_indicator_material = 2131165243;
        public static final int abc_ratingbar_material = 2131165244;
        public static final int abc_ratingbar_small_material = 2131165245;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165246;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165247;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165248;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165249;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165250;
        public static final int abc_seekbar_thumb_material = 2131165251;
        public static final int abc_seekbar_tick_mark_material = 2131165252;
        public static final int abc_seekbar_track_material = 2131165253;
        public static final int abc_spinner_mtrl_am_alpha = 2131165254;
        public static final int abc_spinner_textfield_background_material = 2131165255;
        public static final int abc_switch_thumb_material = 2131165256;
        public static final int abc_switch_track_mtrl_alpha = 2131165257;
        public static final int abc_tab_indicator_material = 2131165258;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165259;
        public static final int abc_text_cursor_material = 2131165260;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165261;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165262;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165263;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165264;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165265;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165266;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165267;
        public static final int abc_textfield_default_mtrl_alpha = 2131165268;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165269;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165270;
        public static final int abc_textfield_search_material = 2131165271;
        public static final int abc_vector_test = 2131165272;
        /**
         * The run skips values here and further down, for example from 2131165272 to 2131165274
         * and from 2131165288 to 2131165302. No decimal entry in this class takes the numbers in
         * between.
         */
        public static final int avd_hide_password = 2131165274;
        public static final int avd_show_password = 2131165275;
        public static final int design_bottom_navigation_item_background = 2131165283;
        public static final int design_fab_background = 2131165284;
        public static final int design_ic_visibility = 2131165285;
        public static final int design_ic_visibility_off = 2131165286;
        public static final int design_password_eye = 2131165287;
        public static final int design_snackbar_background = 2131165288;
        public static final int navigation_empty_icon = 2131165302;
        public static final int notification_action_background = 2131165303;
        public static final int notification_bg = 2131165304;
        public static final int notification_bg_low = 2131165305;
        public static final int notification_bg_low_normal = 2131165306;
        public static final int notification_bg_low_pressed = 2131165307;
        public static final int notification_bg_normal = 2131165308;
        public static final int notification_bg_normal_pressed = 2131165309;
        public static final int notification_icon_background = 2131165310;
        public static final int notification_template_icon_bg = 2131165311;
        public static final int notification_template_icon_low_bg = 2131165312;
        public static final int notification_tile_bg = 2131165313;
        public static final int notify_panel_notification_icon_bg = 2131165314;
        public static final int tooltip_frame_dark = 2131165326;
        public static final int tooltip_frame_light = 2131165327;
    }

    /**
     * A separate namespace from Drawables, so a field here may share a name with one there without
     * conflict. Its decimal values rise line by line from 2131558400 to 2131558499, a range that
     * does not overlap the decimal values in Drawables.
     */
    public static final class Strings {
        public static final int abc_action_bar_home_description = 2131558400;
        public static final int abc_action_bar_up_description = 2131558401;
        public static final int abc_action_menu_overflow_description = 2131558402;
        public static final int abc_action_mode_done = 2131558403;
        public static final int abc_activity_chooser_view_see_all = 2131558404;
        public static final int abc_activitychooserview_choose_application = 2131558405;
        public static final int abc_capital_off = 2131558406;
        public static final int abc_capital_on = 2131558407;
        public static final int abc_font_family_body_1_material = 2131558408;
        public static final int abc_font_family_body_2_material = 2131558409;
        public static final int abc_font_family_button_material = 2131558410;
        public static final int abc_font_family_caption_material = 2131558411;
        public static final int abc_font_family_display_1_material = 2131558412;
        public static final int abc_font_family_display_2_material = 2131558413;
        public static final int abc_font_family_display_3_material = 2131558414;
        public static final int abc_font_family_display_4_material = 2131558415;
        public static final int abc_font_family_headline_material = 2131558416;
        public static final int abc_font_family_menu_material = 2131558417;
        public static final int abc_font_family_subhead_material = 2131558418;
        public static final int abc_font_family_title_material = 2131558419;
        public static final int abc_search_hint = 2131558420;
        public static final int abc_searchview_description_clear = 2131558421;
        public static final int abc_searchview_description_query = 2131558422;
        public static final int abc_searchview_description_search = 2131558423;
        public static final int abc_searchview_description_submit = 2131558424;
        public static final int abc_searchview_description_voice = 2131558425;
        public static final int abc_shareactionprovider_share_with = 2131558426;
        public static final int abc_shareactionprovider_share_with_application = 2131558427;
        public static final int abc_toolbar_collapse_description = 2131558428;
        /**
         * The run jumps here from 2131558428 to 2131558430, and two lines down it jumps again to
         * 2131558435. No decimal entry in this class takes the values in those gaps.
         */
        public static final int app_name = 2131558430;
        public static final int appbar_scrolling_view_behavior = 2131558431;
        public static final int bottom_sheet_behavior = 2131558435;

        /**
         * cancel and completed are hex-written like back and sit between decimal entries without
         * shifting their numbers: 2131558435 above and 2131558437 below keep the decimal order
         * intact.
         */
        public static final int cancel = 0X7f0d0024;
        public static final int completed = 0X7f0d0027;

        public static final int character_counter_pattern = 2131558437;
        public static final int common_google_play_services_unknown_issue = 2131558438;
        /**
         * no is written in hex among decimal neighbours. Its place in the list has no effect,
         * since every constant is referenced by name.
         */
        public static final int no = 0X7f0d0046;
        public static final int password_toggle_content_description = 2131558475;
        public static final int path_password_eye = 2131558476;
        public static final int path_password_eye_mask_strike_through = 2131558477;
        public static final int path_password_eye_mask_visible = 2131558478;
        public static final int path_password_strike_through = 2131558479;
        /**
         * s1 to s7 take seven consecutive values, 2131558486 through 2131558492, in the same order
         * as their numeric suffixes.
         */
        public static final int s1 = 2131558486;
        public static final int s2 = 2131558487;
        public static final int s3 = 2131558488;
        public static final int s4 = 2131558489;
        public static final int s5 = 2131558490;
        public static final int s6 = 2131558491;
        public static final int s7 = 2131558492;
        public static final int search_menu_title = 2131558494;
        public static final int status_bar_notification_info_overflow = 2131558499;

        /**
         * Like the other hex entries, this uses the upper-case 0X prefix; Java accepts 0x and 0X
         * alike.
         */
        public static final int storage_permissions_alert = 0X7f0d0064;

        public static final int yes = 0X7f0d0067;
    }
}
