package io.github.valdano.lyricon.universal.provider;

/**
 * Compile-time Android resource identifiers.
 */
public final class R {
    private R() {}

    public static final class array {
        public static int lyricon_module_tags = 0x7f010000;

        private array() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f030004;
        public static int ic_launcher_fill_gradient = 0x7f030005;
        public static int up_brand_end = 0x7f030008;
        public static int up_brand_start = 0x7f030009;
        public static int up_error = 0x7f03000a;
        public static int up_error_container = 0x7f03000b;
        public static int up_inverse_on_surface = 0x7f03000c;
        public static int up_inverse_primary = 0x7f03000d;
        public static int up_inverse_surface = 0x7f03000e;
        public static int up_on_error = 0x7f03000f;
        public static int up_on_error_container = 0x7f030010;
        public static int up_on_primary = 0x7f030011;
        public static int up_on_primary_container = 0x7f030012;
        public static int up_on_secondary_container = 0x7f030013;
        public static int up_on_surface = 0x7f030014;
        public static int up_on_surface_variant = 0x7f030015;
        public static int up_on_tertiary_container = 0x7f030016;
        public static int up_outline = 0x7f030017;
        public static int up_outline_variant = 0x7f030018;
        public static int up_primary = 0x7f030019;
        public static int up_primary_container = 0x7f03001a;
        public static int up_secondary = 0x7f03001b;
        public static int up_secondary_container = 0x7f03001c;
        public static int up_surface = 0x7f03001d;
        public static int up_surface_container = 0x7f03001e;
        public static int up_surface_container_high = 0x7f03001f;
        public static int up_surface_container_highest = 0x7f030020;
        public static int up_surface_container_low = 0x7f030021;
        public static int up_tertiary = 0x7f030022;
        public static int up_tertiary_container = 0x7f030023;

        private color() {}
    }

    public static final class drawable {
        public static int bg_card = 0x7f050001;
        public static int bg_card_primary = 0x7f050002;
        public static int bg_nav = 0x7f050003;
        public static int bg_nav_selected = 0x7f050004;
        public static int bg_search = 0x7f050005;
        public static int ic_launcher_foreground = 0x7f05000c;
        public static int ic_launcher_monochrome = 0x7f05000d;
        public static int ic_m3_arrow_back = 0x7f05000e;
        public static int ic_m3_block = 0x7f05000f;
        public static int ic_m3_check_circle = 0x7f050010;
        public static int ic_m3_chevron_right = 0x7f050011;
        public static int ic_m3_delete = 0x7f050012;
        public static int ic_m3_drag_handle = 0x7f050013;
        public static int ic_m3_home = 0x7f050014;
        public static int ic_m3_more_vert = 0x7f050015;
        public static int ic_m3_music_note = 0x7f050016;
        public static int ic_m3_play = 0x7f050017;
        public static int ic_m3_search = 0x7f050018;
        public static int ic_m3_settings = 0x7f050019;
        public static int ic_m3_sync = 0x7f05001a;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        public static int provider_launcher = 0x7f090002;

        private mipmap() {}
    }

    public static final class string {
        public static int about_dismiss = 0x7f0a0000;
        public static int about_link_failed = 0x7f0a0001;
        public static int about_message = 0x7f0a0002;
        public static int about_open_official = 0x7f0a0003;
        public static int about_open_project = 0x7f0a0004;
        public static int about_project = 0x7f0a0005;
        public static int about_title = 0x7f0a0006;
        public static int about_version = 0x7f0a0007;
        public static int action_back = 0x7f0a0008;
        public static int action_clear = 0x7f0a0009;
        public static int action_down = 0x7f0a000a;
        public static int action_language = 0x7f0a000b;
        public static int action_refresh = 0x7f0a000c;
        public static int action_search = 0x7f0a000d;
        public static int action_up = 0x7f0a000e;
        public static int album_artist_placeholder = 0x7f0a000f;
        public static int app_list = 0x7f0a0013;
        public static int app_name = 0x7f0a0014;
        public static int apps_summary = 0x7f0a0015;
        public static int artist_placeholder = 0x7f0a0016;
        public static int bluetooth_lyrics_warning = 0x7f0a0017;
        public static int bluetooth_warning_short = 0x7f0a0018;
        public static int brand_subtitle = 0x7f0a0019;
        public static int cached_songs = 0x7f0a001a;
        public static int clear_cache = 0x7f0a0022;
        public static int clock_line_fallback = 0x7f0a0023;
        public static int clock_line_fallback_desc = 0x7f0a0024;
        public static int confirm_no_lyric = 0x7f0a0027;
        public static int disabled = 0x7f0a002a;
        public static int drag_handle = 0x7f0a002b;
        public static int drag_to_reorder = 0x7f0a002c;
        public static int filter_all = 0x7f0a002e;
        public static int filter_primary_user = 0x7f0a002f;
        public static int filter_primary_user_desc = 0x7f0a0030;
        public static int filter_system_apps = 0x7f0a0031;
        public static int filter_system_apps_desc = 0x7f0a0032;
        public static int glass_effect = 0x7f0a0033;
        public static int glass_effect_desc = 0x7f0a0034;
        public static int glass_liquid = 0x7f0a0035;
        public static int glass_material = 0x7f0a0036;
        public static int glass_off = 0x7f0a0037;
        public static int glass_translucent = 0x7f0a0038;
        public static int home_title = 0x7f0a0039;
        public static int inject_translation = 0x7f0a003c;
        public static int inject_translation_desc = 0x7f0a003d;
        public static int language_en = 0x7f0a003e;
        public static int language_switched_en = 0x7f0a003f;
        public static int language_switched_zh = 0x7f0a0040;
        public static int language_zh = 0x7f0a0041;
        public static int loading_apps = 0x7f0a0042;
        public static int logcat = 0x7f0a0043;
        public static int logcat_desc = 0x7f0a0044;
        public static int lsp_connected = 0x7f0a0045;
        public static int lsp_ok = 0x7f0a0046;
        public static int lyric_cache = 0x7f0a0047;
        public static int lyric_clock_fallback = 0x7f0a0048;
        public static int lyric_label = 0x7f0a0049;
        public static int lyric_status_failed = 0x7f0a004a;
        public static int lyric_status_fetching = 0x7f0a004b;
        public static int lyric_status_none = 0x7f0a004c;
        public static int lyric_status_success = 0x7f0a004d;
        public static int lyricon_sync = 0x7f0a004e;
        public static int miuix_blur_toggle = 0x7f0a0098;
        public static int miuix_floating_bar_toggle = 0x7f0a0099;
        public static int miuix_players_hint = 0x7f0a009a;
        public static int monitor_activity_label = 0x7f0a009b;
        public static int more_options = 0x7f0a009c;
        public static int nav_home = 0x7f0a009d;
        public static int nav_players = 0x7f0a009e;
        public static int nav_search = 0x7f0a009f;
        public static int nav_settings = 0x7f0a00a0;
        public static int network_warning_cancel = 0x7f0a00a2;
        public static int network_warning_confirm = 0x7f0a00a3;
        public static int network_warning_message = 0x7f0a00a4;
        public static int network_warning_title = 0x7f0a00a5;
        public static int nls_connected = 0x7f0a00a6;
        public static int nls_denied = 0x7f0a00a7;
        public static int nls_disconnected = 0x7f0a00a8;
        public static int nls_grant = 0x7f0a00a9;
        public static int nls_granted = 0x7f0a00aa;
        public static int nls_purpose = 0x7f0a00ab;
        public static int nls_service_label = 0x7f0a00ac;
        public static int no_record = 0x7f0a00ad;
        public static int now_playing = 0x7f0a00af;
        public static int palette_acid = 0x7f0a00b0;
        public static int palette_aurora = 0x7f0a00b1;
        public static int palette_cobalt = 0x7f0a00b2;
        public static int palette_cyber = 0x7f0a00b3;
        public static int palette_ember = 0x7f0a00b4;
        public static int palette_glacier = 0x7f0a00b5;
        public static int palette_ink = 0x7f0a00b6;
        public static int palette_matrix = 0x7f0a00b7;
        public static int palette_miui_blue = 0x7f0a00b8;
        public static int palette_miui_gray = 0x7f0a00b9;
        public static int palette_miui_green = 0x7f0a00ba;
        public static int palette_miui_orange = 0x7f0a00bb;
        public static int palette_miui_purple = 0x7f0a00bc;
        public static int palette_orchid = 0x7f0a00bd;
        public static int palette_plasma = 0x7f0a00be;
        public static int palette_rust = 0x7f0a00bf;
        public static int palette_sage = 0x7f0a00c0;
        public static int palette_sepia = 0x7f0a00c1;
        public static int palette_tide = 0x7f0a00c2;
        public static int palette_volt = 0x7f0a00c3;
        public static int player_label = 0x7f0a00c4;
        public static int players_title = 0x7f0a00c5;
        public static int prefer_word_timing = 0x7f0a00c6;
        public static int prefer_word_timing_desc = 0x7f0a00c7;
        public static int priority_line = 0x7f0a00c8;
        public static int priority_position = 0x7f0a00c9;
        public static int priority_shared = 0x7f0a00ca;
        public static int priority_title = 0x7f0a00cb;
        public static int priority_word = 0x7f0a00cc;
        public static int quick_players = 0x7f0a00cd;
        public static int recent_cache = 0x7f0a00d0;
        public static int save_order = 0x7f0a00d1;
        public static int search_apps_hint = 0x7f0a00d2;
        public static int search_now_playing = 0x7f0a00d3;
        public static int search_results = 0x7f0a00d4;
        public static int search_songs_hint = 0x7f0a00d5;
        public static int search_sources = 0x7f0a00d6;
        public static int searching_sources = 0x7f0a00d7;
        public static int section_local_data = 0x7f0a00d8;
        public static int section_logs = 0x7f0a00d9;
        public static int section_lyric_processing = 0x7f0a00da;
        public static int section_network = 0x7f0a00db;
        public static int section_source_priority = 0x7f0a00dc;
        public static int settings_about_row = 0x7f0a00de;
        public static int settings_ai_enable = 0x7f0a00df;
        public static int settings_ai_enable_desc = 0x7f0a00e0;
        public static int settings_ai_endpoint = 0x7f0a00e1;
        public static int settings_ai_endpoint_hint = 0x7f0a00e2;
        public static int settings_ai_key = 0x7f0a00e3;
        public static int settings_ai_missing = 0x7f0a00e4;
        public static int settings_ai_model = 0x7f0a00e5;
        public static int settings_ai_note = 0x7f0a00e6;
        public static int settings_ai_save = 0x7f0a00e7;
        public static int settings_ai_saved = 0x7f0a00e8;
        public static int settings_ai_target = 0x7f0a00e9;
        public static int settings_ai_target_default = 0x7f0a00ea;
        public static int settings_network_desc = 0x7f0a00eb;
        public static int settings_network_title = 0x7f0a00ec;
        public static int settings_section_about = 0x7f0a00ed;
        public static int settings_section_ai = 0x7f0a00ee;
        public static int settings_section_debug = 0x7f0a00ef;
        public static int settings_section_sources = 0x7f0a00f0;
        public static int settings_title = 0x7f0a00f1;
        public static int settings_version = 0x7f0a00f2;
        public static int source_apple = 0x7f0a00f4;
        public static int source_manual = 0x7f0a00f5;
        public static int source_netease = 0x7f0a00f6;
        public static int source_qq = 0x7f0a00f7;
        public static int source_shared_cache = 0x7f0a00f8;
        public static int theme_custom_bg = 0x7f0a0100;
        public static int theme_custom_bg_clear = 0x7f0a0101;
        public static int theme_custom_bg_desc = 0x7f0a0102;
        public static int theme_custom_bg_pick = 0x7f0a0103;
        public static int theme_dark = 0x7f0a0104;
        public static int theme_glass = 0x7f0a0105;
        public static int theme_glass_desc = 0x7f0a0106;
        public static int theme_light = 0x7f0a0107;
        public static int theme_mode = 0x7f0a0108;
        public static int theme_neon_dark_only = 0x7f0a0109;
        public static int theme_palette = 0x7f0a010a;
        public static int theme_section = 0x7f0a010b;
        public static int theme_system = 0x7f0a010c;
        public static int theme_ui = 0x7f0a010d;
        public static int toast_cache_cleared = 0x7f0a010e;
        public static int toast_lyric_bound = 0x7f0a010f;
        public static int toast_lyric_failed = 0x7f0a0110;
        public static int toast_no_lyric = 0x7f0a0111;
        public static int toast_priority_saved = 0x7f0a0112;
        public static int toast_session_refreshed = 0x7f0a0113;
        public static int track_placeholder = 0x7f0a0116;
        public static int ui_glass = 0x7f0a0117;
        public static int ui_glass_desc = 0x7f0a0118;
        public static int ui_neon = 0x7f0a0119;
        public static int ui_neon_desc = 0x7f0a011a;
        public static int ui_paper = 0x7f0a011b;
        public static int ui_paper_desc = 0x7f0a011c;
        public static int waiting_playback = 0x7f0a011d;

        private string() {}
    }

    public static final class style {
        public static int Theme_UniversalProvider = 0x7f0b0009;

        private style() {}
    }
}
