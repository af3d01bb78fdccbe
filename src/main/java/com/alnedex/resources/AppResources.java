package com.alnedex.resources;

/**
 * Collects int identifiers for string resources and one dimension resource as constants in two
 * nested classes, StringRes and DimenRes. Nothing here computes anything; the values are only
 * read. Because each field is a static final int set from a literal, the Java compiler copies its
 * value into every class that reads it, so changing a value here takes effect in those classes
 * only after they are recompiled. The same fact lets these names serve as case labels in a switch.
 */
public final class AppResources {
    /**
     * Every value in this class is distinct, so no two names stand for the same identifier; a new
     * entry needs a value not already used here.
     */
    public static final class StringRes {
        /**
         * The abc_ prefixed identifiers that open the class run consecutively, one step per line,
         * for nineteen lines starting from the lowest value in StringRes.
         */
        public final static int abc_action_bar_home_description = 0x7f060000;
        public final static int abc_action_bar_home_description_format = 0x7f060001;
        public final static int abc_action_bar_home_subtitle_description_format = 0x7f060002;
        public final static int abc_action_bar_up_description = 0x7f060003;
        public final static int abc_action_menu_overflow_description = 0x7f060004;
        public final static int abc_action_mode_done = 0x7f060005;
        public final static int abc_activity_chooser_view_see_all = 0x7f060006;
        public final static int abc_activitychooserview_choose_application = 0x7f060007;
        public final static int abc_capital_off = 0x7f060008;
        public final static int abc_capital_on = 0x7f060009;
        public final static int abc_search_hint = 0x7f06000a;
        public final static int abc_searchview_description_clear = 0x7f06000b;
        public final static int abc_searchview_description_query = 0x7f06000c;
        public final static int abc_searchview_description_search = 0x7f06000d;
        public final static int abc_searchview_description_submit = 0x7f06000e;
        public final static int abc_searchview_description_voice = 0x7f06000f;
        public final static int abc_shareactionprovider_share_with = 0x7f060010;
        public final static int abc_shareactionprovider_share_with_application = 0x7f060011;
        public final static int abc_toolbar_collapse_description = 0x7f060012;
        /**
         * The com_facebook_ prefixed identifiers mostly continue one step apart, but
         * com_facebook_smart_login_confirmation_continue_as breaks the run with a much higher
         * value, so the order of lines says nothing about the order of values.
         */
        public final static int com_facebook_device_auth_instructions = 0x7f060014;
        public final static int com_facebook_image_download_unknown_error = 0x7f060015;
        public final static int com_facebook_internet_permission_error_message = 0x7f060016;
        public final static int com_facebook_internet_permission_error_title = 0x7f060017;
        public final static int com_facebook_like_button_liked = 0x7f060018;
        public final static int com_facebook_like_button_not_liked = 0x7f060019;
        public final static int com_facebook_loading = 0x7f06001a;
        public final static int com_facebook_loginview_cancel_action = 0x7f06001b;
        public final static int com_facebook_loginview_log_in_button = 0x7f06001c;
        public final static int com_facebook_loginview_log_in_button_continue = 0x7f06001d;
        public final static int com_facebook_loginview_log_in_button_long = 0x7f06001e;
        public final static int com_facebook_loginview_log_out_action = 0x7f06001f;
        public final static int com_facebook_loginview_log_out_button = 0x7f060020;
        public final static int com_facebook_loginview_logged_in_as = 0x7f060021;
        public final static int com_facebook_loginview_logged_in_using_facebook = 0x7f060022;
        public final static int com_facebook_send_button_text = 0x7f060023;
        public final static int com_facebook_share_button_text = 0x7f060024;
        public final static int com_facebook_smart_device_instructions = 0x7f060025;
        public final static int com_facebook_smart_device_instructions_or = 0x7f060026;
        public final static int com_facebook_smart_login_confirmation_cancel = 0x7f060027;
        public final static int com_facebook_smart_login_confirmation_continue_as = 0x7f060068;
        public final static int com_facebook_smart_login_confirmation_title = 0x7f060028;
        public final static int com_facebook_tooltip_default = 0x7f060029;
        /**
         * From here names and values stop following each other: hour_ago, hours_ago, just and
         * minutes_ago are listed together though their values are not adjacent, and later entries
         * jump forward and back.
         */
        public final static int hour_ago = 0x7f060053;
        public final static int hours_ago = 0x7f060054;
        public final static int just = 0x7f060056;
        public final static int minutes_ago = 0x7f060059;
        /**
         * The three log identifiers hold the largest values in StringRes and sit one step apart.
         */
        public final static int logClear = 0x7f060124;
        public final static int logClose = 0x7f060125;
        public final static int logDrag = 0x7f060126;
        public final static int look_mark_hint_all = 0x7f060057;
        public final static int messenger_send_button_text = 0x7f060049;
        public final static int min_ago = 0x7f060058;
        public final static int qq = 0x7f06005b;
        public final static int search_menu_title = 0x7f06004a;
        public final static int status_bar_notification_info_overflow = 0x7f06004b;
        public final static int weibo = 0x7f06005c;
        public final static int weixin = 0x7f06005d;
        public final static int xlistview_footer_hint_all = 0x7f06005e;
        public final static int xlistview_footer_hint_all_no_click = 0x7f06005f;
        public final static int xlistview_footer_hint_no_more = 0x7f060060;
        public final static int xlistview_footer_hint_normal = 0x7f060061;
        public final static int xlistview_footer_hint_ready = 0x7f060062;
        public final static int xlistview_header_hint_loading = 0x7f060063;
        public final static int xlistview_header_hint_normal = 0x7f060064;
        public final static int xlistview_header_hint_ready = 0x7f060065;
        public final static int xlistview_header_last_time = 0x7f060066;
        public final static int xlistview_refresh_label = 0x7f060067;
        /**
         * The abc_font_family_ entries take twelve consecutive values, starting right after the
         * one held by com_facebook_smart_login_confirmation_continue_as.
         */
        public final static int abc_font_family_body_1_material = 0x7f060069;
        public final static int abc_font_family_body_2_material = 0x7f06006a;
        public final static int abc_font_family_button_material = 0x7f06006b;
        public final static int abc_font_family_caption_material = 0x7f06006c;
        public final static int abc_font_family_display_1_material = 0x7f06006d;
        public final static int abc_font_family_display_2_material = 0x7f06006e;
        public final static int abc_font_family_display_3_material = 0x7f06006f;
        public final static int abc_font_family_display_4_material = 0x7f060070;
        public final static int abc_font_family_headline_material = 0x7f060071;
        public final static int abc_font_family_menu_material = 0x7f060072;
        public final static int abc_font_family_subhead_material = 0x7f060073;
        public final static int abc_font_family_title_material = 0x7f060074;
        public final static int app_name = 0x7f06008d;
    }

    public static final class DimenRes {
        /**
         * The only dimension identifier, kept apart from StringRes; its value matches no string
         * identifier above.
         */
        public final static int week = 0x7f070000;
    }
}
