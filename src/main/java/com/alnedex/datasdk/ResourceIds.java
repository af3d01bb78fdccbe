/*
 * Holds int resource id constants in two nested holder classes. Most fields are initialized
 * inline, and a few in each holder are instead assigned in a static initializer block. The
 * difference matters to users of these fields. Inline constants are copied into the using code at
 * compile time, while the block-assigned fields are read from this class at run time.
 */
package com.alnedex.datasdk;

@SuppressWarnings("unused")
public final class ResourceIds {

    public static final class ViewIds {

        /**
         * Each inline field here is a constant variable under the Java language rules, so its
         * value is compiled into every class that references it. Changing a value here has no
         * effect on already compiled callers until they are rebuilt. Such fields can also serve as
         * switch case labels.
         */
        public static final int action0 = 0x7f0c030c;
        public static final int actionLayout = 0x7f0c0271;
        public static final int action_bar = 0x7f0c007d;
        public static final int action_bar_activity_content = 0x7f0c0000;
        public static final int action_bar_container = 0x7f0c007c;
        public static final int action_bar_root = 0x7f0c0078;
        public static final int action_bar_spinner = 0x7f0c0001;
        public static final int action_bar_subtitle = 0x7f0c005b;
        public static final int action_bar_title = 0x7f0c005a;
        public static final int action_container = 0x7f0c0307;
        public static final int action_context_bar = 0x7f0c007e;
        public static final int action_divider = 0x7f0c0310;
        public static final int action_image = 0x7f0c0308;
        public static final int action_menu_divider = 0x7f0c0002;
        public static final int action_menu_presenter = 0x7f0c0003;
        public static final int action_mode_bar = 0x7f0c007a;
        public static final int action_mode_bar_stub = 0x7f0c0079;
        public static final int action_mode_close_button = 0x7f0c005c;
        public static final int action_text = 0x7f0c0309;
        public static final int actions = 0x7f0c0318;
        public static final int activity_chooser_view_content = 0x7f0c005d;
        public static final int add = 0x7f0c0023;
        public static final int alertTitle = 0x7f0c0071;
        public static final int always = 0x7f0c0038;
        public static final int beginning = 0x7f0c0033;
        public static final int bottom = 0x7f0c004b;
        public static final int buttonPanel = 0x7f0c0064;
        public static final int cancel_action = 0x7f0c030d;
        public static final int checkbox = 0x7f0c0074;
        public static final int chronometer = 0x7f0c0314;
        public static final int collapseActionView = 0x7f0c0039;
        public static final int contentPanel = 0x7f0c0067;
        public static final int custom = 0x7f0c006e;
        public static final int customPanel = 0x7f0c006d;
        public static final int decor_content_parent = 0x7f0c007b;
        public static final int default_activity_button = 0x7f0c0060;
        public static final int disableHome = 0x7f0c001c;
        public static final int edit_query = 0x7f0c007f;
        public static final int end = 0x7f0c0034;
        public static final int end_padder = 0x7f0c031e;
        public static final int expand_activities_button = 0x7f0c005e;
        public static final int expanded_menu = 0x7f0c0073;
        public static final int home = 0x7f0c000b;
        public static final int homeAsUp = 0x7f0c001d;
        public static final int icon = 0x7f0c0062;
        public static final int icon_group = 0x7f0c0319;
        public static final int ifRoom = 0x7f0c003a;
        public static final int image = 0x7f0c005f;
        public static final int info = 0x7f0c0315;
        public static final int item_touch_helper_previous_elevation = 0x7f0c000c;
        public static final int line1 = 0x7f0c031a;
        public static final int line3 = 0x7f0c031c;
        public static final int listMode = 0x7f0c0019;
        public static final int list_item = 0x7f0c0061;
        public static final int media_actions = 0x7f0c030f;
        public static final int middle = 0x7f0c0035;
        public static final int multiply = 0x7f0c0024;
        public static final int never = 0x7f0c003b;
        public static final int none = 0x7f0c001e;
        public static final int normal = 0x7f0c001a;
        public static final int notification_background = 0x7f0c0317;
        public static final int notification_main_column = 0x7f0c0312;
        public static final int notification_main_column_container = 0x7f0c0311;
        public static final int parentPanel = 0x7f0c0066;
        public static final int progress_circular = 0x7f0c000d;
        public static final int progress_horizontal = 0x7f0c000e;
        public static final int radio = 0x7f0c0076;
        public static final int right_icon = 0x7f0c0316;
        public static final int right_side = 0x7f0c0313;
        public static final int screen = 0x7f0c0025;
        public static final int scrollIndicatorDown = 0x7f0c006c;
        public static final int scrollIndicatorUp = 0x7f0c0068;
        public static final int scrollView = 0x7f0c0069;
        public static final int search_badge = 0x7f0c0081;
        public static final int search_bar = 0x7f0c0080;
        public static final int search_button = 0x7f0c0082;
        public static final int search_close_btn = 0x7f0c0087;
        public static final int search_edit_frame = 0x7f0c0083;
        public static final int search_go_btn = 0x7f0c0089;
        public static final int search_mag_icon = 0x7f0c0084;
        public static final int search_plate = 0x7f0c0085;
        public static final int search_src_text = 0x7f0c0086;
        public static final int search_voice_btn = 0x7f0c008a;
        public static final int select_dialog_listview = 0x7f0c008b;
        public static final int shortcut = 0x7f0c0075;
        public static final int showCustom = 0x7f0c001f;
        public static final int showHome = 0x7f0c0020;
        public static final int showTitle = 0x7f0c0021;
        public static final int spacer = 0x7f0c0065;
        public static final int split_action_bar = 0x7f0c000f;
        public static final int src_atop = 0x7f0c0026;
        public static final int src_in = 0x7f0c0027;
        public static final int src_over = 0x7f0c0028;
        public static final int status_bar_latest_event_content = 0x7f0c030e;
        public static final int submenuarrow = 0x7f0c0077;
        public static final int submit_area = 0x7f0c0088;
        public static final int tabMode = 0x7f0c001b;
        public static final int text = 0x7f0c031d;
        public static final int text2 = 0x7f0c031b;
        public static final int textSpacerNoButtons = 0x7f0c006b;
        public static final int textSpacerNoTitle = 0x7f0c006a;
        public static final int time = 0x7f0c0204;
        public static final int title = 0x7f0c0063;
        public static final int titleDividerNoCustom = 0x7f0c0072;
        public static final int title_template = 0x7f0c0070;
        public static final int toast_content_tv = 0x7f0c03b7;
        public static final int top = 0x7f0c004c;
        public static final int topPanel = 0x7f0c006f;
        public static final int up = 0x7f0c0012;
        public static final int useLogo = 0x7f0c0022;
        public static final int withText = 0x7f0c003c;
        public static final int wrap_content = 0x7f0c0029;

        /**
         * These are blank finals assigned in the static block below, so they are not constant
         * expressions. Other classes read their current values at run time, which triggers
         * initialization of this holder, and the names cannot be used as switch case labels.
         */
        public static final int clearBtn;
        public static final int closeBtn;
        public static final int dragBtn;
        public static final int eventSV;
        public static final int eventTV;

        static {
            clearBtn = 0x7f0c0274;
            closeBtn = 0x7f0c0272;
            dragBtn = 0x7f0c0273;
            eventSV = 0x7f0c0275;
            eventTV = 0x7f0c0276;
        }
    }

    /**
     * Same arrangement as ViewIds: inline constants plus one field assigned during class
     * initialization.
     */
    public static final class LayoutIds {

        public static final int abc_action_bar_title_item = 0x7f030000;
        public static final int abc_action_bar_up_container = 0x7f030001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
        public static final int abc_action_menu_item_layout = 0x7f030003;
        public static final int abc_action_menu_layout = 0x7f030004;
        public static final int abc_action_mode_bar = 0x7f030005;
        public static final int abc_action_mode_close_item_material = 0x7f030006;
        public static final int abc_activity_chooser_view = 0x7f030007;
        public static final int abc_activity_chooser_view_list_item = 0x7f030008;
        public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
        public static final int abc_alert_dialog_material = 0x7f03000a;
        public static final int abc_alert_dialog_title_material = 0x7f03000b;
        public static final int abc_dialog_title_material = 0x7f03000c;
        public static final int abc_expanded_menu_layout = 0x7f03000d;
        public static final int abc_list_menu_item_checkbox = 0x7f03000e;
        public static final int abc_list_menu_item_icon = 0x7f03000f;
        public static final int abc_list_menu_item_layout = 0x7f030010;
        public static final int abc_list_menu_item_radio = 0x7f030011;
        public static final int abc_popup_menu_header_item_layout = 0x7f030012;
        public static final int abc_popup_menu_item_layout = 0x7f030013;
        public static final int abc_screen_content_include = 0x7f030014;
        public static final int abc_screen_simple = 0x7f030015;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f030016;
        public static final int abc_screen_toolbar = 0x7f030017;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f030018;
        public static final int abc_search_view = 0x7f030019;
        public static final int abc_select_dialog_material = 0x7f03001a;
        /**
         * Declared among the inline constants but left blank and assigned in the static block, so
         * it behaves like the block-assigned ViewIds fields: read at run time, not inlined.
         */
        public static final int layout_log_window;
        public static final int notification_action = 0x7f030101;
        public static final int notification_action_tombstone = 0x7f030102;
        public static final int notification_media_action = 0x7f030104;
        public static final int notification_media_cancel_action = 0x7f030105;
        public static final int notification_template_big_media = 0x7f030106;
        public static final int notification_template_big_media_custom = 0x7f030107;
        public static final int notification_template_big_media_narrow = 0x7f030108;
        public static final int notification_template_big_media_narrow_custom = 0x7f030109;
        public static final int notification_template_custom_big = 0x7f03010a;
        public static final int notification_template_icon_group = 0x7f03010b;
        public static final int notification_template_lines_media = 0x7f03010c;
        public static final int notification_template_media = 0x7f03010d;
        public static final int notification_template_media_custom = 0x7f03010e;
        public static final int notification_template_part_chronometer = 0x7f03010f;
        public static final int notification_template_part_time = 0x7f030110;
        public static final int select_dialog_item_material = 0x7f030122;
        public static final int select_dialog_multichoice_material = 0x7f030123;
        public static final int select_dialog_singlechoice_material = 0x7f030124;
        public static final int support_simple_spinner_dropdown_item = 0x7f030134;
        public static final int toast_view = 0x7f030138;

        static {
            // The only assignment of layout_log_window. Moving the value into the declaration
            // would turn it into a compile-time constant that callers inline.
            layout_log_window = 0x7f0300b4;
        }
    }
}
