package com.example.gif;

public final class R {
	public static final class attr {
		public static final int border_color = 2130771980;
		public static final int border_width = 2130771979;
		public static final int freezesAnimation = 2130771997;
		public static final int gifSource = 2130771995;
		public static final int input_types = 2130771994;
		public static final int isLoadMore = 2130772016;
		public static final int isOpaque = 2130771996;
		public static final int mlpb_arrow_height = 2130771988;
		public static final int mlpb_arrow_width = 2130771987;
		public static final int mlpb_background_color = 2130771982;
		public static final int mlpb_enable_circle_background = 2130771986;
		public static final int mlpb_inner_radius = 2130771981;
		public static final int mlpb_max = 2130771990;
		public static final int mlpb_progress = 2130771989;
		public static final int mlpb_progress_color = 2130771983;
		public static final int mlpb_progress_stoke_width = 2130771984;
		public static final int mlpb_progress_text_color = 2130771992;
		public static final int mlpb_progress_text_size = 2130771991;
		public static final int mlpb_progress_text_visibility = 2130771993;
		public static final int mlpb_show_arrow = 2130771985;
		public static final int overlay = 2130771998;
		public static final int pb_text = 2130772023;
		public static final int pb_textcolor = 2130772025;
		public static final int pb_textsize = 2130772026;
		public static final int progress_arrow_height = 2130772008;
		public static final int progress_arrow_width = 2130772007;
		public static final int progress_backgroud_color = 2130772005;
		public static final int progress_bgcolor = 2130772024;
		public static final int progress_colors = 2130772003;
		public static final int progress_max_value = 2130772011;
		public static final int progress_show_arrow = 2130772006;
		public static final int progress_show_circle_backgroud = 2130772009;
		public static final int progress_size_type = 2130772015;
		public static final int progress_stoke_width = 2130772004;
		public static final int progress_text_color = 2130772013;
		public static final int progress_text_size = 2130772012;
		public static final int progress_text_visibility = 2130772014;
		public static final int progress_value = 2130772010;
		public static final int refresh_style = 2130772000;
		public static final int wave_color = 2130772001;
		public static final int wave_height_type = 2130771999;
		public static final int wave_show = 2130772002;
	}
	public static final class color {
		public static final int SystemBar_black = 2131296256;
		public static final int SystemBar_blue = 2131296257;
		public static final int SystemBar_white = 2131296258;
		public static final int kmodel_title_bg_color = 2131296379;
		public static final int material_blue = 2131296408;
		public static final int material_green = 2131296409;
		public static final int material_red = 2131296410;
		public static final int material_yellow = 2131296411;
		public static final int model_content_bg_color = 2131296428;
		public static final int model_jg_line_color = 2131296429;
		public static final int model_title_bg_color = 2131296430;
		public static final int model_title_text_color = 2131296431;
		public static final int model_title_text_select_color = 2131296432;
		public static final int model_ts_bg_color = 2131296433;
		public static final int orange_dark = 2131296452;
		public static final int orange_light = 2131296453;
		public static final int progress_tv = 2131296468;
		public static final int red_toast = 2131296472;
		public static final int split_line = 2131296487;
		public static final int title_right_color_selector = 2131296516;
	}
	public static final class anim {
		public static final int ixbetro_dialog_enter = 2130968581;
		public static final int ixbetro_dialog_exit = 2130968582;
		public static final int top_in = 2130968583;
		public static final int top_out = 2130968584;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131099663;
		public static final int activity_vertical_margin = 2131099664;
		public static final int button_height = 2131099665;
		public static final int button_left_and_right_padding = 2131099666;
		public static final int dialog_marging_top = 2131099648;
		public static final int drawable_padding = 2131099672;
		public static final int edittext_height = 2131099673;
		public static final int img_height = 2131099649;
		public static final int item_padding = 2131099650;
		public static final int leftview_height = 2131099674;
		public static final int login_block_dis = 2131099675;
		public static final int login_padding = 2131099676;
		public static final int login_tip_height = 2131099677;
		public static final int menu_width = 2131099651;
		public static final int my_edittext_padding = 2131099678;
		public static final int photo_size = 2131099652;
		public static final int text_bg_padding = 2131099679;
		public static final int text_bg_padding2x = 2131099680;
		public static final int text_big_size = 2131099653;
		public static final int text_large_size = 2131099654;
		public static final int text_large_size_more = 2131099681;
		public static final int text_middle_size = 2131099655;
		public static final int text_normal_size = 2131099656;
		public static final int text_padding = 2131099657;
		public static final int text_padding_left = 2131099682;
		public static final int text_padding_right = 2131099683;
		public static final int text_small_size = 2131099658;
		public static final int title_bar_height = 2131099659;
		public static final int title_bar_lheight = 2131099660;
		public static final int title_bar_padding = 2131099661;
		public static final int title_bar_padding2x = 2131099684;
		public static final int title_bar_padding_left_new = 2131099685;
		public static final int title_bar_padding_right_new = 2131099686;
		public static final int to_avatar_dis = 2131099687;
		public static final int type_height = 2131099688;
		public static final int welcome_bottom = 2131099689;
		public static final int yp_height = 2131099662;
		public static final int yp_height_gif = 2131099690;
	}
	public static final class drawable {
		public static final int ag = 2130837513;
		public static final int back_icon = 2130837516;
		public static final int edit_delete = 2130837569;
		public static final int front_camera_icon = 2130837576;
		public static final int ic_launcher = 2130837596;
		public static final int klistview_arrow = 2130837606;
		public static final int loading_refresh_icon = 2130837611;
		public static final int lock_dark = 2130837612;
		public static final int lock_light = 2130837614;
		public static final int locknew_dark = 2130837615;
		public static final int locknew_light = 2130837616;
		public static final int menu = 2130837627;
		public static final int menu_icon = 2130837628;
		public static final int menu_on = 2130837629;
		public static final int model_back_selector = 2130837633;
		public static final int model_bt_color_selector = 2130837634;
		public static final int model_close = 2130837635;
		public static final int model_close_on = 2130837636;
		public static final int model_close_selector = 2130837637;
		public static final int model_font_rear_camera_selector = 2130837638;
		public static final int model_menu_selector = 2130837639;
		public static final int model_title_bar_return = 2130837640;
		public static final int model_title_bar_return_on = 2130837641;
		public static final int nameword_dark = 2130837653;
		public static final int nameword_light = 2130837654;
		public static final int off_icon = 2130837677;
		public static final int phone_dark = 2130837688;
		public static final int phone_light = 2130837690;
		public static final int photo2 = 2130837691;
		public static final int pip_off_icon = 2130837701;
		public static final int progress_anim = 2130837707;
		public static final int rear_camera_icon = 2130837713;
		public static final int refresh_header_01 = 2130837728;
		public static final int refresh_header_02 = 2130837729;
		public static final int refresh_header_03 = 2130837730;
		public static final int refresh_header_04 = 2130837731;
		public static final int refresh_header_05 = 2130837732;
		public static final int refresh_header_06 = 2130837733;
		public static final int refresh_header_07 = 2130837734;
		public static final int refresh_header_08 = 2130837735;
		public static final int refresh_header_09 = 2130837736;
		public static final int refresh_header_10 = 2130837737;
		public static final int refresh_header_11 = 2130837738;
		public static final int refresh_header_12 = 2130837739;
		public static final int refresh_header_13 = 2130837740;
		public static final int refresh_yellow = 2130837741;
	}
	public static final class id {
		public static final int action_settings = 2131493179;
		public static final int big = 2131492870;
		public static final int gif_image = 2131492872;
		public static final int higher = 2131492866;
		public static final int invisible = 2131492864;
		public static final int model_progress_layout = 2131493020;
		public static final int model_progress_result = 2131493021;
		public static final int model_title_center_tv = 2131492940;
		public static final int model_title_layout = 2131492935;
		public static final int model_title_left_layout = 2131492936;
		public static final int model_title_left_tv = 2131492937;
		public static final int model_title_right_layout = 2131492938;
		public static final int model_title_right_tv = 2131492939;
		public static final int network_gifimageview = 2131492873;
		public static final int normal = 2131492867;
		public static final int other = 2131492868;
		public static final int sc_foot = 2131492970;
		public static final int sc_head = 2131492968;
		public static final int sc_layout = 2131492969;
		public static final int sunface = 2131492869;
		public static final int textView1 = 2131492874;
		public static final int textView2 = 2131492875;
		public static final int textView3 = 2131492876;
		public static final int ts = 2131493066;
		public static final int tv_bendi = 2131492871;
		public static final int visible = 2131492865;
		public static final int xlistview_footer_arrow = 2131492974;
		public static final int xlistview_footer_content = 2131492971;
		public static final int xlistview_footer_hint_textview = 2131492972;
		public static final int xlistview_footer_progressbar = 2131492973;
		public static final int xlistview_header_arrow = 2131492979;
		public static final int xlistview_header_content = 2131492975;
		public static final int xlistview_header_hint_textview = 2131492977;
		public static final int xlistview_header_progress = 2131492981;
		public static final int xlistview_header_progressbar = 2131492980;
		public static final int xlistview_header_text = 2131492976;
		public static final int xlistview_header_time = 2131492978;
	}
	public static final class array {
		public static final int material_colors = 2131230720;
	}
	public static final class layout {
		public static final int activity_main = 2130903040;
		public static final int ks_layout = 2130903063;
		public static final int kscrollview_footer = 2130903064;
		public static final int kscrollview_header = 2130903065;
		public static final int kscrollview_xheader = 2130903066;
		public static final int model_full_title_bar = 2130903075;
		public static final int model_progress_layout = 2130903076;
		public static final int model_title_bar = 2130903077;
		public static final int ts_layout = 2130903100;
	}
	public static final class menu {
		public static final int main = 2131427328;
	}
	public static final class string {
		public static final int action_settings = 2131361796;
		public static final int app_name = 2131361798;
		public static final int hello_world = 2131361830;
		public static final int model_progress_tv = 2131361843;
		public static final int xlistview_footer_hint_loading = 2131361960;
		public static final int xlistview_footer_hint_normal = 2131361961;
		public static final int xlistview_footer_hint_ready = 2131361962;
		public static final int xlistview_header_hint_loading = 2131361963;
		public static final int xlistview_header_hint_normal = 2131361964;
		public static final int xlistview_header_hint_ready = 2131361965;
		public static final int xlistview_header_last_time = 2131361966;
	}
	public static final class style {
		public static final int AnimationDialog = 2131165187;
		public static final int AppBaseTheme = 2131165184;
		public static final int AppBaseThemeBlack = 2131165185;
		public static final int AppBaseThemeColor = 2131165186;
		public static final int AppTheme = 2131165188;
		public static final int Transparent = 2131165196;
	}
	public static final class styleable {
		public static final int[] CircleImageView = { 2130771979, 2130771980 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#border_width} attribute's value can be
		 * found in the {@link #CircleImageView} array.
		 *
		 *
		 * @attr name com.example.gif:border_width
		 */
		public static final int CircleImageView_border_width = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#border_color} attribute's value can be
		 * found in the {@link #CircleImageView} array.
		 *
		 *
		 * @attr name com.example.gif:border_color
		 */
		public static final int CircleImageView_border_color = 1;
		public static final int[] CircleProgressBar = {
				2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
				2130771986, 2130771987, 2130771988, 2130771989, 2130771990,
				2130771991, 2130771992, 2130771993
		};
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_inner_radius} attribute's value
		 * can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_inner_radius
		 */
		public static final int CircleProgressBar_mlpb_inner_radius = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_background_color} attribute's
		 * value can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_background_color
		 */
		public static final int CircleProgressBar_mlpb_background_color = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress_color} attribute's value
		 * can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress_color
		 */
		public static final int CircleProgressBar_mlpb_progress_color = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress_stoke_width} attribute's
		 * value can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress_stoke_width
		 */
		public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress_text_size} attribute's
		 * value can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress_text_size
		 */
		public static final int CircleProgressBar_mlpb_progress_text_size = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress_text_color} attribute's
		 * value can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress_text_color
		 */
		public static final int CircleProgressBar_mlpb_progress_text_color = 11;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_enable_circle_background}
		 * attribute's value can be found in the {@link #CircleProgressBar}
		 * array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_enable_circle_background
		 */
		public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_arrow_width} attribute's value can
		 * be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_arrow_width
		 */
		public static final int CircleProgressBar_mlpb_arrow_width = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_arrow_height} attribute's value
		 * can be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_arrow_height
		 */
		public static final int CircleProgressBar_mlpb_arrow_height = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress} attribute's value can be
		 * found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress
		 */
		public static final int CircleProgressBar_mlpb_progress = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_max} attribute's value can be
		 * found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_max
		 */
		public static final int CircleProgressBar_mlpb_max = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_show_arrow} attribute's value can
		 * be found in the {@link #CircleProgressBar} array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_show_arrow
		 */
		public static final int CircleProgressBar_mlpb_show_arrow = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#mlpb_progress_text_visibility}
		 * attribute's value can be found in the {@link #CircleProgressBar}
		 * array.
		 *
		 *
		 * @attr name com.example.gif:mlpb_progress_text_visibility
		 */
		public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
		public static final int[] ClearEditTextView = { 2130771994 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#input_types} attribute's value can be
		 * found in the {@link #ClearEditTextView} array.
		 *
		 *
		 * @attr name com.example.gif:input_types
		 */
		public static final int ClearEditTextView_input_types = 0;
		public static final int[] GifTextureView = { 2130771995, 2130771996 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#isOpaque} attribute's value can be
		 * found in the {@link #GifTextureView} array.
		 *
		 *
		 * @attr name com.example.gif:isOpaque
		 */
		public static final int GifTextureView_isOpaque = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#gifSource} attribute's value can be
		 * found in the {@link #GifTextureView} array.
		 *
		 *
		 * @attr name com.example.gif:gifSource
		 */
		public static final int GifTextureView_gifSource = 0;
		public static final int[] GifView = { 2130771997 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#freezesAnimation} attribute's value can
		 * be found in the {@link #GifView} array.
		 *
		 *
		 * @attr name com.example.gif:freezesAnimation
		 */
		public static final int GifView_freezesAnimation = 0;
		public static final int[] MaterialRefreshLayout = { 2130771998,
				2130771999, 2130772000, 2130772001, 2130772002, 2130772003,
				2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
				2130772009, 2130772010, 2130772011, 2130772012, 2130772013,
				2130772014, 2130772015, 2130772016 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#overlay} attribute's value can be found
		 * in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:overlay
		 */
		public static final int MaterialRefreshLayout_overlay = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#wave_height_type} attribute's value can
		 * be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:wave_height_type
		 */
		public static final int MaterialRefreshLayout_wave_height_type = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#wave_color} attribute's value can be
		 * found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:wave_color
		 */
		public static final int MaterialRefreshLayout_wave_color = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#refresh_style} attribute's value can be
		 * found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:refresh_style
		 */
		public static final int MaterialRefreshLayout_refresh_style = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#wave_show} attribute's value can be
		 * found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:wave_show
		 */
		public static final int MaterialRefreshLayout_wave_show = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_text_size} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_text_size
		 */
		public static final int MaterialRefreshLayout_progress_text_size = 14;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_colors} attribute's value can
		 * be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_colors
		 */
		public static final int MaterialRefreshLayout_progress_colors = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_stoke_width} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_stoke_width
		 */
		public static final int MaterialRefreshLayout_progress_stoke_width = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_backgroud_color} attribute's
		 * value can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_backgroud_color
		 */
		public static final int MaterialRefreshLayout_progress_backgroud_color = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_show_arrow} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_show_arrow
		 */
		public static final int MaterialRefreshLayout_progress_show_arrow = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_arrow_width} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_arrow_width
		 */
		public static final int MaterialRefreshLayout_progress_arrow_width = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_arrow_height} attribute's
		 * value can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_arrow_height
		 */
		public static final int MaterialRefreshLayout_progress_arrow_height = 10;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_show_circle_backgroud}
		 * attribute's value can be found in the
		 * {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_show_circle_backgroud
		 */
		public static final int MaterialRefreshLayout_progress_show_circle_backgroud = 11;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_value} attribute's value can
		 * be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_value
		 */
		public static final int MaterialRefreshLayout_progress_value = 12;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_max_value} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_max_value
		 */
		public static final int MaterialRefreshLayout_progress_max_value = 13;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_text_color} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_text_color
		 */
		public static final int MaterialRefreshLayout_progress_text_color = 15;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_text_visibility} attribute's
		 * value can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_text_visibility
		 */
		public static final int MaterialRefreshLayout_progress_text_visibility = 16;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_size_type} attribute's value
		 * can be found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:progress_size_type
		 */
		public static final int MaterialRefreshLayout_progress_size_type = 17;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#isLoadMore} attribute's value can be
		 * found in the {@link #MaterialRefreshLayout} array.
		 *
		 *
		 * @attr name com.example.gif:isLoadMore
		 */
		public static final int MaterialRefreshLayout_isLoadMore = 18;
		public static final int[] ProgressButton = { 2130772023, 2130772024,
				2130772025, 2130772026 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#pb_text} attribute's value can be found
		 * in the {@link #ProgressButton} array.
		 *
		 *
		 * @attr name com.example.gif:pb_text
		 */
		public static final int ProgressButton_pb_text = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#pb_textcolor} attribute's value can be
		 * found in the {@link #ProgressButton} array.
		 *
		 *
		 * @attr name com.example.gif:pb_textcolor
		 */
		public static final int ProgressButton_pb_textcolor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#pb_textsize} attribute's value can be
		 * found in the {@link #ProgressButton} array.
		 *
		 *
		 * @attr name com.example.gif:pb_textsize
		 */
		public static final int ProgressButton_pb_textsize = 3;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.example.gif.R.attr#progress_bgcolor} attribute's value can
		 * be found in the {@link #ProgressButton} array.
		 *
		 *
		 * @attr name com.example.gif:progress_bgcolor
		 */
		public static final int ProgressButton_progress_bgcolor = 1;
	}
}
