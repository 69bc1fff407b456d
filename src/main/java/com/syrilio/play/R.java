package com.syrilio.play;

public final class R {
    private R() {}

    public static final class color {
        public static int bg = 0x7f030002;

        private color() {}
    }
    public static final class drawable {
        public static int ic_bg = 0x7f050052;
        public static int ic_fg = 0x7f050059;

        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;

        private mipmap() {}
    }
    public static final class raw {
        public static int intro = 0x7f0c0000;

        private raw() {}
    }
    public static final class string {
        public static int accent = 0x7f0d0000;
        public static int all = 0x7f0d0001;
        public static int app_name = 0x7f0d0003;
        public static int audio = 0x7f0d0004;
        public static int auto = 0x7f0d0005;
        public static int cache_cleared = 0x7f0d0006;
        public static int clear = 0x7f0d000e;
        public static int clear_cache = 0x7f0d000f;
        public static int close = 0x7f0d0010;
        public static int connecting = 0x7f0d0013;
        public static int crash_log = 0x7f0d0014;
        public static int crash_none = 0x7f0d0015;
        public static int detail_fav_add = 0x7f0d0018;
        public static int detail_fav_remove = 0x7f0d0019;
        public static int detail_min = 0x7f0d001a;
        public static int detail_play = 0x7f0d001b;
        public static int detail_plot_none = 0x7f0d001c;
        public static int detail_resume = 0x7f0d001d;
        public static int empty = 0x7f0d001f;
        public static int empty_favs_hint = 0x7f0d0020;
        public static int empty_favs_title = 0x7f0d0021;
        public static int empty_live_hint = 0x7f0d0022;
        public static int empty_search_hint = 0x7f0d0023;
        public static int epg_none = 0x7f0d0024;
        public static int episodes = 0x7f0d0025;
        public static int err_auth = 0x7f0d0026;
        public static int err_net = 0x7f0d0027;
        public static int error = 0x7f0d0028;
        public static int exit_hint = 0x7f0d0029;
        public static int expires = 0x7f0d005e;
        public static int fav_hint = 0x7f0d005f;
        public static int favorites = 0x7f0d0060;
        public static int grid = 0x7f0d0061;
        public static int language = 0x7f0d0064;
        public static int legal = 0x7f0d0065;
        public static int live = 0x7f0d0066;
        public static int live_hint = 0x7f0d0067;
        public static int live_section = 0x7f0d0068;
        public static int loading = 0x7f0d0069;
        public static int login = 0x7f0d006a;
        public static int menu_fav_add = 0x7f0d00a4;
        public static int menu_fav_remove = 0x7f0d00a5;
        public static int menu_lock = 0x7f0d00a6;
        public static int menu_move = 0x7f0d00a7;
        public static int menu_unlock = 0x7f0d00a8;
        public static int move_hint = 0x7f0d00a9;
        public static int move_pos = 0x7f0d00aa;
        public static int movies = 0x7f0d00ab;
        public static int next = 0x7f0d00ad;
        public static int next_ep = 0x7f0d00ae;
        public static int no_results = 0x7f0d00af;
        public static int no_tracks = 0x7f0d00b0;
        public static int now = 0x7f0d00b2;
        public static int off = 0x7f0d00b3;
        public static int password = 0x7f0d00b4;
        public static int pin_change = 0x7f0d00b5;
        public static int pin_confirm = 0x7f0d00b6;
        public static int pin_enter = 0x7f0d00b7;
        public static int pin_mismatch = 0x7f0d00b8;
        public static int pin_new = 0x7f0d00b9;
        public static int pin_wrong = 0x7f0d00ba;
        public static int play_error = 0x7f0d00bb;
        public static int play_error_vod = 0x7f0d00bc;
        public static int prev_channel = 0x7f0d00bd;
        public static int quality = 0x7f0d00be;
        public static int quality_single = 0x7f0d00bf;
        public static int recents = 0x7f0d00c2;
        public static int refresh_list = 0x7f0d00c3;
        public static int refreshing = 0x7f0d00c4;
        public static int reset = 0x7f0d00c5;
        public static int reset_sub = 0x7f0d00c6;
        public static int resume_from = 0x7f0d00c7;
        public static int retry = 0x7f0d00c8;
        public static int saved_servers = 0x7f0d00c9;
        public static int search = 0x7f0d00ca;
        public static int search_all = 0x7f0d00cb;
        public static int season = 0x7f0d00cc;
        public static int series = 0x7f0d00ce;
        public static int server = 0x7f0d00cf;
        public static int server_hint = 0x7f0d00d0;
        public static int settings = 0x7f0d00d1;
        public static int settings_pin = 0x7f0d00d2;
        public static int speed = 0x7f0d00d3;
        public static int subscription = 0x7f0d00d8;
        public static int subtitles = 0x7f0d00d9;
        public static int text_size = 0x7f0d00dd;
        public static int text_size_hint = 0x7f0d00de;
        public static int tools = 0x7f0d00df;
        public static int tour1_body = 0x7f0d00e2;
        public static int tour1_title = 0x7f0d00e3;
        public static int tour2_body = 0x7f0d00e4;
        public static int tour2_title = 0x7f0d00e5;
        public static int tour3_body = 0x7f0d00e6;
        public static int tour3_title = 0x7f0d00e7;
        public static int tour_again = 0x7f0d00e8;
        public static int tour_next = 0x7f0d00e9;
        public static int tour_skip = 0x7f0d00ea;
        public static int tour_start = 0x7f0d00eb;
        public static int unlimited = 0x7f0d00ec;
        public static int update_body = 0x7f0d00ed;
        public static int update_later = 0x7f0d00ee;
        public static int update_now = 0x7f0d00ef;
        public static int update_title = 0x7f0d00f0;
        public static int username = 0x7f0d00f1;
        public static int welcome = 0x7f0d00f2;
        public static int welcome_sub = 0x7f0d00f3;

        private string() {}
    }
    public static final class style {
        public static int Theme_YBAPlay = 0x7f0e002f;

        private style() {}
    }
}
