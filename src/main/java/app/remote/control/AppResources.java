package app.remote.control;

import app.R;

/**
 * The remote module's resources, by kind.
 */
public final class AppResources {

    public static final class LayoutIds {
        public static final int activity_avr390_main = R.layout.activity_avr390_main;
        public static final int activity_avr390_pad_main = R.layout.activity_avr390_pad_main;
        public static final int activity_device_list = R.layout.activity_device_list;
        public static final int fragment_amp = R.layout.fragment_amp;
        public static final int fragment_audio = R.layout.fragment_audio;
        public static final int fragment_info = R.layout.fragment_info;
        public static final int fragment_media = R.layout.fragment_media;
        public static final int fragment_navigation = R.layout.fragment_navigation;
        public static final int fragment_playback = R.layout.fragment_playback;
        public static final int fragment_solo_movie_playback = R.layout.fragment_solo_movie_playback;
        public static final int fragment_solo_music_playback = R.layout.fragment_solo_music_playback;
        public static final int fragment_solo_navigation = R.layout.fragment_solo_navigation;
        public static final int fragment_solo_subwoofer = R.layout.fragment_solo_subwoofer;
        public static final int fragment_source = R.layout.fragment_source;
        public static final int fragment_subwoofer = R.layout.fragment_subwoofer;
        public static final int fragment_zone_select = R.layout.fragment_zone_select;
        public static final int item_device = R.layout.item_device;
        public static final int item_info = R.layout.item_info;
        public static final int item_option = R.layout.item_option;
        public static final int item_source = R.layout.item_source;
        public static final int layout_fragment_popupwindow_remote = R.layout.layout_fragment_popupwindow_remote;
        public static final int layout_standby = R.layout.layout_standby;
    }

    public static final class Ids {
        public static final int audio = R.id.audio;
        public static final int audio_con = R.id.audio_con;
        public static final int audio_layout = R.id.audio_layout;
        public static final int bottom_tab_bar = R.id.bottom_tab_bar;
        public static final int close = R.id.close;
        public static final int device_list = R.id.device_list;
        public static final int device_list_empty = R.id.device_list_empty;
        public static final int device_name = R.id.device_name;
        public static final int direct = R.id.direct;
        public static final int disp = R.id.disp;
        public static final int eject_remote_icon = R.id.eject_remote_icon;
        public static final int eq = R.id.eq;
        public static final int eq_layout = R.id.eq_layout;
        public static final int hdmi = R.id.hdmi;
        public static final int home = R.id.home;
        public static final int indicator = R.id.indicator;
        public static final int info = R.id.info;
        public static final int info_con = R.id.info_con;
        public static final int info_label = R.id.info_label;
        public static final int info_recycler_view = R.id.info_recycler_view;
        public static final int info_value = R.id.info_value;
        public static final int information = R.id.information;
        public static final int inputs_remote = R.id.inputs_remote;
        public static final int menu = R.id.menu;
        public static final int menu_btn = R.id.menu_btn;
        public static final int menu_layout = R.id.menu_layout;
        public static final int mode = R.id.mode;
        public static final int mute_remote = R.id.mute_remote;
        public static final int mute_remote_icon = R.id.mute_remote_icon;
        public static final int navigationView = R.id.navigationView;
        public static final int option_divider = R.id.option_divider;
        public static final int option_text = R.id.option_text;
        public static final int pause_remote_icon = R.id.pause_remote_icon;
        public static final int play_remote_icon = R.id.play_remote_icon;
        public static final int playback = R.id.playback;
        public static final int popup = R.id.popup;
        public static final int popup_btn = R.id.popup_btn;
        public static final int popup_layout = R.id.popup_layout;
        public static final int popup_left_triangle = R.id.popup_left_triangle;
        public static final int popup_right_triangle = R.id.popup_right_triangle;
        public static final int processor_mode_viewstub = R.id.processor_mode_viewstub;
        public static final int remote_control_dashbord_cancel = R.id.remote_control_dashbord_cancel;
        public static final int remote_layout = R.id.remote_layout;
        public static final int rtn = R.id.rtn;
        public static final int rtn_btn = R.id.rtn_btn;
        public static final int seek_back_remote_icon = R.id.seek_back_remote_icon;
        public static final int seek_fwd_remote_icon = R.id.seek_fwd_remote_icon;
        public static final int shuf = R.id.shuf;
        public static final int skip_bwd_remote_icon = R.id.skip_bwd_remote_icon;
        public static final int skip_fwd_remote_icon = R.id.skip_fwd_remote_icon;
        public static final int source_con = R.id.source_con;
        public static final int source_name = R.id.source_name;
        public static final int source_select_recycler_view = R.id.source_select_recycler_view;
        public static final int space = R.id.space;
        public static final int standby_layout_viewstub = R.id.standby_layout_viewstub;
        public static final int standby_overlay = R.id.standby_overlay;
        public static final int standby_remote = R.id.standby_remote;
        public static final int standby_remote_icon = R.id.standby_remote_icon;
        public static final int stop_remote_icon = R.id.stop_remote_icon;
        public static final int subt = R.id.subt;
        public static final int subwoofer = R.id.subwoofer;
        public static final int subwoofer_con = R.id.subwoofer_con;
        public static final int sync = R.id.sync;
        public static final int value = R.id.value;
        public static final int vol = R.id.vol;
        public static final int volume = R.id.volume;
        public static final int volume_view = R.id.volume_view;
        public static final int zone = R.id.zone;
        public static final int zone1 = R.id.zone1;
        public static final int zone2 = R.id.zone2;
        public static final int zone_content = R.id.zone_content;
    }

    public static final class Strings {
        public static final int setup = R.string.setup;
        public static final int select_hdmi_out = R.string.select_hdmi_out;
        public static final int remote_connect_failed = R.string.remote_connect_failed;
        public static final int remote_connection_lost = R.string.remote_connection_lost;
    }

    public static final class DimenIds {
        public static final int popupwindow_right_arrow_offset = R.dimen.popupwindow_right_arrow_offset;
    }

    public static final class Styleable {
        public static final int[] HarmanImageView = R.styleable.HarmanImageView;
        public static final int HarmanImageView_filter_color = R.styleable.HarmanImageView_filter_color;
        public static final int HarmanImageView_pressed_color = R.styleable.HarmanImageView_pressed_color;
        public static final int[] HarmanSeekBar = R.styleable.HarmanSeekBar;
        public static final int HarmanSeekBar_data_type = R.styleable.HarmanSeekBar_data_type;
    }

    public static final class Colors {
        public static final int colorBlack = R.color.colorBlack;
        public static final int colorGray = R.color.colorGray;
        public static final int colorLedGradientColorCenter = R.color.colorLedGradientColorCenter;
        public static final int colorLightGray = R.color.colorLightGray;
        public static final int colorTransparent = R.color.colorTransparent;
    }
}
