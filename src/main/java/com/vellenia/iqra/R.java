package com.vellenia.iqra;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int widgetStreakCalendarTopPadding = 2130970179;
        public static int widgetStreakFontBold = 2130970180;
        public static int widgetStreakFontMedium = 2130970181;
        public static int widgetStreakFontPadding = 2130970182;
        public static int widgetStreakFontRegular = 2130970183;
        public static int widgetStreakFooterHeight = 2130970184;
        public static int widgetStreakSmallCountSize = 2130970185;
        public static int widgetStreakSmallRingMargin = 2130970186;
        public static int widgetStreakSmallRingSize = 2130970187;
        public static int widgetStreakSmallTitleSize = 2130970188;

        private attr() {
        }
    }

    public static final class color {
        public static int bootsplash_background = 2131099692;
        public static int colorContentBackgroundPrimary = 2131099714;
        public static int primary_dark = 2131100739;
        public static int white = 2131100788;
        public static int widget_mode_selection_wordmark = 2131100790;
        public static int widget_multi_mode_background = 2131100791;
        public static int widget_multi_mode_field = 2131100792;
        public static int widget_multi_mode_field_stroke = 2131100793;
        public static int widget_multi_mode_foreground = 2131100794;
        public static int widget_multi_mode_placeholder = 2131100795;
        public static int widget_multi_mode_shortcut_background = 2131100796;
        public static int widget_multi_mode_wordmark = 2131100797;
        public static int widget_shortcut_icon = 2131100798;
        public static int widget_streak_brand = 2131100799;
        public static int widget_streak_brand_dark = 2131100800;
        public static int widget_streak_calendar_background = 2131100801;
        public static int widget_streak_calendar_foreground = 2131100802;
        public static int widget_streak_connector = 2131100803;
        public static int widget_streak_empty = 2131100804;
        public static int widget_streak_flame = 2131100805;
        public static int widget_streak_inactive = 2131100806;
        public static int widget_streak_ring_dark = 2131100807;
        public static int widget_streak_ring_light = 2131100808;
        public static int widget_streak_ring_medium = 2131100809;
        public static int widget_streak_text_primary = 2131100810;
        public static int widget_streak_text_secondary = 2131100811;

        private color() {
        }
    }

    public static final class dimen {
        public static int widget_mode_selection_corner_radius = 2131166311;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bootsplash_brand = 2131230852;
        public static int bootsplash_logo = 2131230853;
        public static int ic_action_name = 2131230974;
        public static int ic_launcher_background = 2131230988;
        public static int ic_launcher_foreground = 2131230989;
        public static int ic_launcher_monochrome = 2131230990;
        public static int ic_stat_name = 2131231002;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231256;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231257;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231258;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231259;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231260;
        public static int src_assets_alarm = 2131231293;
        public static int src_assets_background_dark = 2131231294;
        public static int src_assets_background_light = 2131231295;
        public static int src_assets_badge_gradient_background = 2131231296;
        public static int src_assets_blurred_circle = 2131231297;
        public static int src_assets_blurred_circle_bottom = 2131231298;
        public static int src_assets_challengehamadibaqarah = 2131231299;
        public static int src_assets_challengeramadan = 2131231300;
        public static int src_assets_challengesalimijuzamma = 2131231301;
        public static int src_assets_complete_ayah_marker = 2131231302;
        public static int src_assets_dhul_hijjah_banner = 2131231303;
        public static int src_assets_equalizer = 2131231304;
        public static int src_assets_experience_switch_with_test = 2131231305;
        public static int src_assets_fab_nux_listen = 2131231306;
        public static int src_assets_fab_nux_recite = 2131231307;
        public static int src_assets_fab_nux_test = 2131231308;
        public static int src_assets_gift = 2131231309;
        public static int src_assets_goal_context = 2131231310;
        public static int src_assets_gradient_circle = 2131231311;
        public static int src_assets_guided_review = 2131231312;
        public static int src_assets_lightning = 2131231313;
        public static int src_assets_logo_with_gradient = 2131231314;
        public static int src_assets_mic = 2131231315;
        public static int src_assets_milestone = 2131231316;
        public static int src_assets_mushaf_layout = 2131231317;
        public static int src_assets_pedestal_quran = 2131231318;
        public static int src_assets_premium_feature_goals = 2131231319;
        public static int src_assets_premium_feature_memorization = 2131231320;
        public static int src_assets_premium_feature_mmd = 2131231321;
        public static int src_assets_premium_feature_unlocked = 2131231322;
        public static int src_assets_settings_card_experiences = 2131231323;
        public static int src_assets_settings_card_premium = 2131231324;
        public static int src_assets_settings_card_tutorial = 2131231325;
        public static int src_assets_share_3d = 2131231326;
        public static int src_assets_sky = 2131231327;
        public static int src_assets_spot_testing_home = 2131231328;
        public static int src_assets_spot_testing_question = 2131231329;
        public static int src_assets_spot_testing_settings = 2131231330;
        public static int src_assets_spotsuggestions_scenes_albaqarahdemo = 2131231331;
        public static int src_assets_spotsuggestions_scenes_bringiton = 2131231332;
        public static int src_assets_spotsuggestions_scenes_classics = 2131231333;
        public static int src_assets_spotsuggestions_scenes_cruise = 2131231334;
        public static int src_assets_spotsuggestions_scenes_currentfocus = 2131231335;
        public static int src_assets_spotsuggestions_scenes_deepdive = 2131231336;
        public static int src_assets_spotsuggestions_scenes_duas = 2131231337;
        public static int src_assets_spotsuggestions_scenes_freshink = 2131231338;
        public static int src_assets_spotsuggestions_scenes_fridaylight = 2131231339;
        public static int src_assets_spotsuggestions_scenes_hereafter = 2131231340;
        public static int src_assets_spotsuggestions_scenes_lovedbyallah = 2131231341;
        public static int src_assets_spotsuggestions_scenes_madani = 2131231342;
        public static int src_assets_spotsuggestions_scenes_makki = 2131231343;
        public static int src_assets_spotsuggestions_scenes_mercyandtawbah = 2131231344;
        public static int src_assets_spotsuggestions_scenes_needswork = 2131231345;
        public static int src_assets_spotsuggestions_scenes_nostalgia = 2131231346;
        public static int src_assets_spotsuggestions_scenes_oldfriends = 2131231347;
        public static int src_assets_spotsuggestions_scenes_onthebrink = 2131231348;
        public static int src_assets_spotsuggestions_scenes_paradise = 2131231349;
        public static int src_assets_spotsuggestions_scenes_prophet = 2131231350;
        public static int src_assets_spotsuggestions_scenes_sabr = 2131231351;
        public static int src_assets_spotsuggestions_scenes_shukr = 2131231352;
        public static int src_assets_spotsuggestions_scenes_smallsurahsdemo = 2131231353;
        public static int src_assets_spotsuggestions_scenes_stories = 2131231354;
        public static int src_assets_spotsuggestions_scenes_surpriseme = 2131231355;
        public static int src_assets_spotsuggestions_scenes_tawakkul = 2131231356;
        public static int src_assets_spotsuggestions_scenes_weakestlink = 2131231357;
        public static int src_assets_stopwatch = 2131231358;
        public static int src_assets_suggestionalkahf = 2131231359;
        public static int src_assets_suggestionalmulk = 2131231360;
        public static int src_assets_suggestionbarakah = 2131231361;
        public static int src_assets_suggestionkhatma = 2131231362;
        public static int src_assets_suggestionmemorization = 2131231363;
        public static int src_assets_suggestionpropheticwird = 2131231364;
        public static int src_assets_suggestionrevelationorder = 2131231365;
        public static int src_assets_suggestiontadabbur = 2131231366;
        public static int src_assets_switch_experience = 2131231367;
        public static int src_assets_tajweed_guide_bg = 2131231368;
        public static int src_assets_tajweed_guide_fg = 2131231369;
        public static int src_assets_testing_mode = 2131231370;
        public static int src_assets_testing_mode_intro = 2131231371;
        public static int src_assets_todays_tasks = 2131231372;
        public static int src_assets_warning_bell = 2131231373;
        public static int src_assets_waves = 2131231374;
        public static int src_mushaf_svg_bookmark_dark = 2131231375;
        public static int src_mushaf_svg_bookmark_light = 2131231376;
        public static int widget_aad_preview = 2131231382;
        public static int widget_background = 2131231383;
        public static int widget_mode_icon_listen = 2131231384;
        public static int widget_mode_icon_recite = 2131231385;
        public static int widget_mode_icon_search = 2131231386;
        public static int widget_mode_icon_spot_testing = 2131231387;
        public static int widget_mode_orb_base = 2131231388;
        public static int widget_mode_selection_background = 2131231389;
        public static int widget_mode_selection_preview = 2131231390;
        public static int widget_mode_square_bounds = 2131231391;
        public static int widget_mode_wide_bounds = 2131231392;
        public static int widget_multi_mode_background = 2131231393;
        public static int widget_multi_mode_icon_surah = 2131231394;
        public static int widget_multi_mode_preview = 2131231395;
        public static int widget_multi_mode_search_background = 2131231396;
        public static int widget_multi_mode_shortcut_background = 2131231397;
        public static int widget_recite_shortcut = 2131231398;
        public static int widget_recite_shortcut_icon = 2131231399;
        public static int widget_recite_shortcut_orb = 2131231400;
        public static int widget_search_shortcut = 2131231401;
        public static int widget_search_shortcut_icon = 2131231402;
        public static int widget_streak_calendar_background = 2131231403;
        public static int widget_streak_flame = 2131231404;
        public static int widget_streak_lock = 2131231405;
        public static int widget_streak_preview = 2131231406;
        public static int widget_streak_ring_base = 2131231407;
        public static int widget_streak_signed_out_overlay = 2131231408;
        public static int widget_streak_small_preview = 2131231409;
        public static int widget_streak_tile_completed = 2131231410;
        public static int widget_streak_tile_completed_milestone = 2131231411;
        public static int widget_streak_tile_completed_today = 2131231412;
        public static int widget_streak_tile_completed_today_milestone = 2131231413;
        public static int widget_streak_tile_empty = 2131231414;
        public static int widget_streak_tile_milestone = 2131231415;
        public static int widget_streak_tile_past = 2131231416;
        public static int widget_streak_tile_today = 2131231417;
        public static int widget_streak_tile_today_milestone = 2131231418;
        public static int widget_streak_trophy = 2131231419;
        public static int widget_zenvovo_mark = 2131231420;
        public static int widget_zenvovo_wordmark = 2131231421;

        private drawable() {
        }
    }

    public static final class font {
        public static int inter_bold = 2131296256;
        public static int inter_medium = 2131296257;
        public static int inter_regular = 2131296258;
        public static int mehr_nastaliq_web = 2131296259;

        private font() {
        }
    }

    public static final class id {
        public static int widget_container = 2131362583;
        public static int widget_image_dark = 2131362584;
        public static int widget_image_light = 2131362585;
        public static int widget_mode_listen = 2131362586;
        public static int widget_mode_recite = 2131362587;
        public static int widget_mode_search = 2131362588;
        public static int widget_mode_spot_testing = 2131362589;
        public static int widget_mode_square_bounds = 2131362590;
        public static int widget_mode_wide_bounds = 2131362591;
        public static int widget_multi_mode_listen = 2131362592;
        public static int widget_multi_mode_recite = 2131362593;
        public static int widget_multi_mode_root = 2131362594;
        public static int widget_multi_mode_search = 2131362595;
        public static int widget_multi_mode_search_field = 2131362596;
        public static int widget_multi_mode_search_placeholder = 2131362597;
        public static int widget_multi_mode_spot_testing = 2131362598;
        public static int widget_multi_mode_surah = 2131362599;
        public static int widget_placeholder = 2131362600;
        public static int widget_recite_root = 2131362601;
        public static int widget_search_root = 2131362602;
        public static int widget_streak_content = 2131362603;
        public static int widget_streak_count = 2131362604;
        public static int widget_streak_day_connector_end = 2131362605;
        public static int widget_streak_day_connector_start = 2131362606;
        public static int widget_streak_day_label = 2131362607;
        public static int widget_streak_day_tile = 2131362608;
        public static int widget_streak_days = 2131362609;
        public static int widget_streak_flame = 2131362610;
        public static int widget_streak_longest = 2131362611;
        public static int widget_streak_longest_count = 2131362612;
        public static int widget_streak_longest_label = 2131362613;
        public static int widget_streak_ring = 2131362614;
        public static int widget_streak_root = 2131362615;
        public static int widget_streak_sign_in = 2131362616;
        public static int widget_streak_signed_out_overlay = 2131362617;
        public static int widget_streak_small_content = 2131362618;
        public static int widget_streak_small_count = 2131362619;
        public static int widget_streak_small_flame = 2131362620;
        public static int widget_streak_small_longest = 2131362621;
        public static int widget_streak_small_longest_count = 2131362622;
        public static int widget_streak_small_longest_label = 2131362623;
        public static int widget_streak_small_ring = 2131362624;
        public static int widget_streak_small_root = 2131362625;
        public static int widget_streak_small_sign_in = 2131362626;
        public static int widget_streak_small_signed_out_overlay = 2131362627;
        public static int widget_streak_small_title = 2131362628;
        public static int widget_streak_title = 2131362629;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427407;

        private integer() {
        }
    }

    public static final class layout {
        public static int widget_aad_medium = 2131558587;
        public static int widget_mode_selection = 2131558588;
        public static int widget_mode_selection_small = 2131558589;
        public static int widget_multi_mode = 2131558590;
        public static int widget_recite = 2131558591;
        public static int widget_search = 2131558592;
        public static int widget_streak = 2131558593;
        public static int widget_streak_day = 2131558594;
        public static int widget_streak_day_tile = 2131558595;
        public static int widget_streak_day_today = 2131558596;
        public static int widget_streak_day_today_urdu = 2131558597;
        public static int widget_streak_day_urdu = 2131558598;
        public static int widget_streak_small = 2131558599;
        public static int widget_streak_small_urdu = 2131558600;
        public static int widget_streak_urdu = 2131558601;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int assets_audio_bounce = 2131820544;
        public static int assets_audio_clack = 2131820545;
        public static int assets_audio_ding = 2131820546;
        public static int assets_audio_end = 2131820547;
        public static int assets_audio_error = 2131820548;
        public static int assets_audio_hasbuk = 2131820549;
        public static int assets_audio_knock = 2131820550;
        public static int assets_audio_ping = 2131820551;
        public static int assets_audio_pulse = 2131820552;
        public static int assets_audio_slap = 2131820553;
        public static int assets_audio_start = 2131820554;
        public static int assets_audio_zap = 2131820555;
        public static int assets_fonts_interbold = 2131820556;
        public static int assets_fonts_intermedium = 2131820557;
        public static int assets_fonts_interregular = 2131820558;
        public static int assets_fonts_notokufiarabic = 2131820559;
        public static int assets_fonts_notokufiarabicbold = 2131820560;
        public static int assets_fonts_notonastaliqurdubold = 2131820561;
        public static int assets_fonts_notonastaliqurduregular = 2131820562;
        public static int keep = 2131820571;
        public static int src_assets_badges_ayah_sharing_0svg = 2131820572;
        public static int src_assets_badges_ayah_sharing_1svg = 2131820573;
        public static int src_assets_badges_ayah_sharing_2svg = 2131820574;
        public static int src_assets_badges_bookmarks_0svg = 2131820575;
        public static int src_assets_badges_bookmarks_1svg = 2131820576;
        public static int src_assets_badges_bookmarks_2svg = 2131820577;
        public static int src_assets_badges_committed_0svg = 2131820578;
        public static int src_assets_badges_committed_1svg = 2131820579;
        public static int src_assets_badges_committed_2svg = 2131820580;
        public static int src_assets_badges_customize_reader_0svg = 2131820581;
        public static int src_assets_badges_download_multiple_tafsirs_0svg = 2131820582;
        public static int src_assets_badges_download_multiple_translations_0svg = 2131820583;
        public static int src_assets_badges_enable_memorization_0svg = 2131820584;
        public static int src_assets_badges_healing_0svg = 2131820585;
        public static int src_assets_badges_heart_of_the_quran_0svg = 2131820586;
        public static int src_assets_badges_people_of_the_cave_0svg = 2131820587;
        public static int src_assets_badges_prophetic_wird_0svg = 2131820588;
        public static int src_assets_badges_reciter_0svg = 2131820589;
        public static int src_assets_badges_reciter_1svg = 2131820590;
        public static int src_assets_badges_reciter_2svg = 2131820591;
        public static int src_assets_badges_rqgq_2021_0svg = 2131820592;
        public static int src_assets_badges_rqgq_2022_0svg = 2131820593;
        public static int src_assets_badges_rqgq_2023_0svg = 2131820594;
        public static int src_assets_badges_rqgq_2024_0svg = 2131820595;
        public static int src_assets_badges_rqgq_2025_0svg = 2131820596;
        public static int src_assets_badges_rqgq_2026_0svg = 2131820597;
        public static int src_assets_badges_searches_0svg = 2131820598;
        public static int src_assets_badges_searches_1svg = 2131820599;
        public static int src_assets_badges_searches_2svg = 2131820600;
        public static int src_assets_badges_shade_of_the_quran_0svg = 2131820601;
        public static int src_assets_badges_story_of_joseph_0svg = 2131820602;
        public static int src_assets_badges_zenvovo_0svg = 2131820603;
        public static int src_assets_badges_the_calf_0svg = 2131820604;
        public static int src_assets_badges_the_light_0svg = 2131820605;
        public static int src_assets_badges_the_throne_0svg = 2131820606;
        public static int src_assets_basmallah_abdulbasitmujawwad = 2131820607;
        public static int src_assets_basmallah_abdulbasitmurattal = 2131820608;
        public static int src_assets_basmallah_abdulrahmanalsudais = 2131820609;
        public static int src_assets_basmallah_abubakralshatri = 2131820610;
        public static int src_assets_basmallah_alafasy = 2131820611;
        public static int src_assets_basmallah_alnufais = 2131820612;
        public static int src_assets_basmallah_ghamadi = 2131820613;
        public static int src_assets_basmallah_husary = 2131820614;
        public static int src_assets_basmallah_husarymuallim = 2131820615;
        public static int src_assets_basmallah_husarymujawwad = 2131820616;
        public static int src_assets_basmallah_khalifaaltunaiji = 2131820617;
        public static int src_assets_basmallah_maheralmuaiqly = 2131820618;
        public static int src_assets_basmallah_mansouralsalimi = 2131820619;
        public static int src_assets_basmallah_minshawymurattal = 2131820620;
        public static int src_assets_basmallah_saudalshuraim = 2131820621;
        public static int src_assets_basmallah_yasseraldosari = 2131820622;
        public static int src_assets_icons_mushaf_pie_chart_full_darksvg = 2131820623;
        public static int src_assets_icons_mushaf_pie_chart_fullsvg = 2131820624;
        public static int src_assets_icons_mushaf_pie_chart_half_darksvg = 2131820625;
        public static int src_assets_icons_mushaf_pie_chart_halfsvg = 2131820626;
        public static int src_assets_icons_mushaf_pie_chart_quarter_darksvg = 2131820627;
        public static int src_assets_icons_mushaf_pie_chart_quartersvg = 2131820628;
        public static int src_assets_icons_mushaf_pie_chart_three_quarters_darksvg = 2131820629;
        public static int src_assets_icons_mushaf_pie_chart_three_quarterssvg = 2131820630;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886112;
        public static int build_config_package = 2131886125;
        public static int default_web_client_id = 2131886200;
        public static int firebase_database_url = 2131886277;
        public static int gcm_defaultSenderId = 2131886278;
        public static int google_api_key = 2131886279;
        public static int google_app_id = 2131886280;
        public static int google_crash_reporting_api_key = 2131886281;
        public static int google_storage_bucket = 2131886282;
        public static int project_id = 2131886990;
        public static int react_native_dev_server_ip = 2131886994;
        public static int widget_aad_description = 2131887029;
        public static int widget_aad_placeholder = 2131887030;
        public static int widget_mode_listen_tap_label = 2131887031;
        public static int widget_mode_recite_path_data = 2131887032;
        public static int widget_mode_search_path_data = 2131887033;
        public static int widget_mode_selection_description = 2131887034;
        public static int widget_mode_spot_testing_tap_label = 2131887035;
        public static int widget_multi_mode_brand = 2131887036;
        public static int widget_multi_mode_listen = 2131887037;
        public static int widget_multi_mode_navigate_with_text = 2131887038;
        public static int widget_multi_mode_recite = 2131887039;
        public static int widget_multi_mode_search = 2131887040;
        public static int widget_multi_mode_search_placeholder = 2131887041;
        public static int widget_multi_mode_spot_testing = 2131887042;
        public static int widget_multi_mode_surah = 2131887043;
        public static int widget_recite_description = 2131887044;
        public static int widget_recite_tap_label = 2131887045;
        public static int widget_search_description = 2131887046;
        public static int widget_search_tap_label = 2131887047;
        public static int widget_streak_description = 2131887048;
        public static int widget_streak_tap_label = 2131887049;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951629;
        public static int BootTheme = 2131951920;
        public static int WidgetFontBold = 2131953135;
        public static int WidgetFontMedium = 2131953136;
        public static int WidgetFontRegular = 2131953137;
        public static int WidgetStreakTheme = 2131953138;
        public static int WidgetStreakUrduTheme = 2131953139;

        private style() {
        }
    }

    public static final class xml {
        public static int widget_aad_info = 2132082699;
        public static int widget_mode_selection_info = 2132082700;
        public static int widget_multi_mode_info = 2132082701;
        public static int widget_recite_info = 2132082702;
        public static int widget_search_info = 2132082703;
        public static int widget_streak_info = 2132082704;
        public static int widget_streak_small_info = 2132082705;

        private xml() {
        }
    }
}
