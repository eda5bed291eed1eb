/*
 * Maps Android resource names to the integer IDs that the platform uses to look them up. Each
 * nested class groups one kind of resource: colors, drawables, integers, launcher mipmaps, raw
 * files, strings and styles. Callers read a field such as R.drawable.src_assets_sky and pass the
 * number to an Android API like Resources.getDrawable or Context.getString. The IDs carry no
 * content themselves, and no field is read or changed by any method here.
 */
package com.vellenia.iqra;

/**
 * Acts only as a namespace for the nested classes, so code reaches IDs through paths like
 * R.raw.ding.
 */
public final class R {
    /**
     * A private constructor means no R instance can exist, and every member is static.
     */
    private R() {}

    /**
     * The fields are static but not final, so Java does not treat them as compile-time constants:
     * they cannot serve as switch case labels or annotation values, and any code may reassign
     * them.
     */
    public static final class color {
        public static int bootsplash_background = 0x7f06002c;
        public static int primary_dark = 0x7f0602c1;
        public static int white = 0x7f0602fc;
        private color() {}
    }

    /**
     * Field names here must be unique inside drawable but may repeat names from other nested
     * classes, as ic_launcher_foreground does in mipmap, where it holds a different ID.
     */
    public static final class drawable {
        public static int bootsplash_brand = 0x7f08005d;
        public static int bootsplash_logo = 0x7f08005e;
        public static int ic_action_name = 0x7f0800e5;
        public static int ic_launcher_background = 0x7f0800e9;
        public static int ic_launcher_foreground = 0x7f0800ea;
        public static int ic_launcher_monochrome = 0x7f0800eb;
        public static int ic_stat_name = 0x7f0800f4;
        /**
         * These long names spell out a directory path joined with underscores; the field is
         * referenced by the name exactly as written, with no dots or slashes.
         */
        public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 0x7f08011b;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f08011c;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f08011d;
        /**
         * The src_assets entries follow the same path-to-name pattern, so renaming or moving an
         * asset changes the field name that callers must use.
         */
        public static int src_assets_alarm = 0x7f080131;
        public static int src_assets_background_dark = 0x7f080132;
        public static int src_assets_background_light = 0x7f080133;
        public static int src_assets_badge_gradient_background = 0x7f080134;
        public static int src_assets_complete_ayah_marker = 0x7f080135;
        public static int src_assets_dhul_hijjah_banner = 0x7f080136;
        public static int src_assets_equalizer = 0x7f080137;
        public static int src_assets_experience_switch = 0x7f080138;
        public static int src_assets_gift = 0x7f080139;
        public static int src_assets_goal_context = 0x7f08013a;
        public static int src_assets_gradient_circle = 0x7f08013b;
        public static int src_assets_lightning = 0x7f08013c;
        public static int src_assets_logo_with_gradient = 0x7f08013d;
        public static int src_assets_milestone = 0x7f08013e;
        public static int src_assets_mushaf_layout = 0x7f08013f;
        public static int src_assets_pedestal_quran = 0x7f080140;
        public static int src_assets_premium_feature_goals = 0x7f080141;
        public static int src_assets_premium_feature_memorization = 0x7f080142;
        public static int src_assets_premium_feature_mmd = 0x7f080143;
        public static int src_assets_premium_feature_unlocked = 0x7f080144;
        public static int src_assets_settings_card_premium = 0x7f080145;
        public static int src_assets_settings_card_tutorial = 0x7f080146;
        public static int src_assets_sky = 0x7f080147;
        public static int src_assets_stopwatch = 0x7f080148;
        public static int src_assets_suggestionalkahf = 0x7f080149;
        public static int src_assets_suggestionalmulk = 0x7f08014a;
        public static int src_assets_suggestionbarakah = 0x7f08014b;
        public static int src_assets_suggestionkhatma = 0x7f08014c;
        public static int src_assets_suggestionmemorization = 0x7f08014d;
        public static int src_assets_suggestionpropheticwird = 0x7f08014e;
        public static int src_assets_suggestionrevelationorder = 0x7f08014f;
        public static int src_assets_suggestiontadabbur = 0x7f080150;
        public static int src_assets_switch_experience = 0x7f080151;
        public static int src_assets_tajweed_guide_bg = 0x7f080152;
        public static int src_assets_tajweed_guide_fg = 0x7f080153;
        public static int src_assets_warning_bell = 0x7f080154;
        public static int src_assets_waves = 0x7f080155;
        public static int src_mushaf_svg_bookmark_dark = 0x7f080156;
        public static int src_mushaf_svg_bookmark_light = 0x7f080157;
        private drawable() {}
    }

    /**
     * Holds a single integer resource ID.
     */
    public static final class integer {
        /**
         * The field is the ID of the port setting, not the port number; read the number with
         * Resources.getInteger using this ID.
         */
        public static int react_native_dev_server_port = 0x7f0b0036;
        private integer() {}
    }

    /**
     * Resources under mipmap are separate from the drawable ones even where the names match, so
     * the two ic_launcher_foreground fields point to different entries.
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
        private mipmap() {}
    }

    /**
     * Raw resources are opened as streams, for example with Resources.openRawResource, rather than
     * parsed into drawables; this group mixes short names such as ding with SVG file entries.
     */
    public static final class raw {
        public static int bounce = 0x7f100000;
        public static int clack = 0x7f100001;
        public static int ding = 0x7f100004;
        public static int end = 0x7f100005;
        public static int error = 0x7f100006;
        public static int knock = 0x7f100008;
        public static int ping = 0x7f100009;
        public static int pulse = 0x7f10000a;
        public static int slap = 0x7f10000b;
        /**
         * The trailing digit before svg numbers the variants in one series, for example 0, 1 and 2
         * for ayah_sharing, and some series have only a 0 entry.
         */
        public static int src_assets_badges_ayah_sharing_0svg = 0x7f10000c;
        public static int src_assets_badges_ayah_sharing_1svg = 0x7f10000d;
        public static int src_assets_badges_ayah_sharing_2svg = 0x7f10000e;
        public static int src_assets_badges_bookmarks_0svg = 0x7f10000f;
        public static int src_assets_badges_bookmarks_1svg = 0x7f100010;
        public static int src_assets_badges_bookmarks_2svg = 0x7f100011;
        public static int src_assets_badges_committed_0svg = 0x7f100012;
        public static int src_assets_badges_committed_1svg = 0x7f100013;
        public static int src_assets_badges_committed_2svg = 0x7f100014;
        public static int src_assets_badges_customize_reader_0svg = 0x7f100015;
        public static int src_assets_badges_download_multiple_tafsirs_0svg = 0x7f100016;
        public static int src_assets_badges_download_multiple_translations_0svg = 0x7f100017;
        public static int src_assets_badges_enable_memorization_0svg = 0x7f100018;
        public static int src_assets_badges_healing_0svg = 0x7f100019;
        public static int src_assets_badges_heart_of_the_quran_0svg = 0x7f10001a;
        public static int src_assets_badges_people_of_the_cave_0svg = 0x7f10001b;
        public static int src_assets_badges_prophetic_wird_0svg = 0x7f10001c;
        public static int src_assets_badges_reciter_0svg = 0x7f10001d;
        public static int src_assets_badges_reciter_1svg = 0x7f10001e;
        public static int src_assets_badges_reciter_2svg = 0x7f10001f;
        /**
         * Each rqgq entry differs only by the number in its name, so code that builds the name
         * from a number must match these spellings exactly.
         */
        public static int src_assets_badges_rqgq_2021_0svg = 0x7f100020;
        public static int src_assets_badges_rqgq_2022_0svg = 0x7f100021;
        public static int src_assets_badges_rqgq_2023_0svg = 0x7f100022;
        public static int src_assets_badges_rqgq_2024_0svg = 0x7f100023;
        public static int src_assets_badges_rqgq_2025_0svg = 0x7f100024;
        public static int src_assets_badges_searches_0svg = 0x7f100025;
        public static int src_assets_badges_searches_1svg = 0x7f100026;
        public static int src_assets_badges_searches_2svg = 0x7f100027;
        public static int src_assets_badges_shade_of_the_quran_0svg = 0x7f100028;
        public static int src_assets_badges_story_of_joseph_0svg = 0x7f100029;
        public static int src_assets_badges_zenvovo_0svg = 0x7f10002a;
        public static int src_assets_badges_the_calf_0svg = 0x7f10002b;
        public static int src_assets_badges_the_light_0svg = 0x7f10002c;
        public static int src_assets_badges_the_throne_0svg = 0x7f10002d;
        /**
         * Entries are listed in name order, which is why start and zap come after the src_assets
         * block.
         */
        public static int start = 0x7f10002e;
        public static int zap = 0x7f10002f;
        private raw() {}
    }

    /**
     * Each field is the ID of a string entry, not its text; the text comes from Context.getString
     * with the ID.
     */
    public static final class string {
        /**
         * The key and store names in capitals become string entries under the same names as the
         * BuildConfig constants, so the value can be read either way.
         */
        public static int LOKALISE_PROJECT_ID = 0x7f110000;
        public static int LOKALISE_TOKEN = 0x7f110001;
        public static int MYAPP_DEBUG_KEY_ALIAS = 0x7f110002;
        public static int MYAPP_DEBUG_KEY_PASSWORD = 0x7f110003;
        public static int MYAPP_DEBUG_STORE_FILE = 0x7f110004;
        public static int MYAPP_DEBUG_STORE_PASSWORD = 0x7f110005;
        public static int MYAPP_RELEASE_KEY_ALIAS = 0x7f110006;
        public static int MYAPP_RELEASE_KEY_PASSWORD = 0x7f110007;
        public static int MYAPP_RELEASE_STORE_FILE = 0x7f110008;
        public static int MYAPP_RELEASE_STORE_PASSWORD = 0x7f110009;
        /**
         * The remaining entries use lowercase names and are looked up like any other string, by
         * passing the ID to getString.
         */
        public static int app_name = 0x7f110028;
        public static int default_web_client_id = 0x7f110062;
        public static int firebase_database_url = 0x7f1100a8;
        public static int gcm_defaultSenderId = 0x7f1100a9;
        public static int google_api_key = 0x7f1100aa;
        public static int google_app_id = 0x7f1100ab;
        public static int google_crash_reporting_api_key = 0x7f1100ac;
        public static int google_storage_bucket = 0x7f1100ad;
        public static int project_id = 0x7f110115;
        private string() {}
    }

    /**
     * Style IDs are passed to APIs that take a theme resource, such as setTheme on an Activity.
     */
    public static final class style {
        public static int AppTheme = 0x7f12000a;
        /**
         * BootTheme and AppTheme are separate IDs, so a screen that starts under one theme has to
         * switch explicitly to the other.
         */
        public static int BootTheme = 0x7f120112;
        private style() {}
    }
}
