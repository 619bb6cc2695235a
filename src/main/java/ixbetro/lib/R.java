package ixbetro.lib;

public final class R {
    public static final class array {
        public static final int material_colors = 0x7f080000;
    }
    public static final class attr {
        public static final int border_color = 0x7f01000c;
        /**  CircleImageView Custom Attributes
         *图片边框的宽度
         */
        public static final int border_width = 0x7f01000b;
        /**  CircleProgressBar Custom Attributes
         *内圆半径
         */
        public static final int mlpb_inner_radius = 0x7f01000d;
        /**
         *背景色
         */
        public static final int mlpb_background_color = 0x7f01000e;
        /**
         *进度条颜色
         */
        public static final int mlpb_progress_color = 0x7f01000f;
        /**
         *边框宽度
         */
        public static final int mlpb_progress_stoke_width = 0x7f010010;
        /**
         *是否显示箭头
         */
        public static final int mlpb_show_arrow = 0x7f010011;
        /**
         *是否显示背景
         */
        public static final int mlpb_enable_circle_background = 0x7f010012;
        /**
         *箭头宽度
         */
        public static final int mlpb_arrow_width = 0x7f010013;
        /**
         *箭头高度
         */
        public static final int mlpb_arrow_height = 0x7f010014;
        /**
         *进度
         */
        public static final int mlpb_progress = 0x7f010015;
        /**
         *最大值
         */
        public static final int mlpb_max = 0x7f010016;
        /**
         *进度文字字体大小
         */
        public static final int mlpb_progress_text_size = 0x7f010017;
        /**
         *进度文字颜色
         */
        public static final int mlpb_progress_text_color = 0x7f010018;
        /**
         *是否显示进度文字
         */
        public static final int mlpb_progress_text_visibility = 0x7f010019;
        /**  ClearEditText  Custom Attributes 
         *编辑框类型
         */
        public static final int input_types = 0x7f01001a;
        /**  MaterialRefreshLayout  Custom Attributes 
         *wave是否出现在Head的里面
         */
        public static final int overlay = 0x7f01001e;
        /**
         *wave高度样式
         */
        public static final int wave_height_type = 0x7f01001f;
        /**
         *刷新样式
         */
        public static final int refresh_style = 0x7f010020;
        /**
         *wave颜色
         */
        public static final int wave_color = 0x7f010021;
        /**
         *是否显示wave
         */
        public static final int wave_show = 0x7f010022;
        /**
         *progress颜色数组
         */
        public static final int progress_colors = 0x7f010023;
        /**
         *progress边框宽度
         */
        public static final int progress_stoke_width = 0x7f010024;
        /**
         *progress背景颜色
         */
        public static final int progress_backgroud_color = 0x7f010025;
        /**
         *progress是否显示箭头
         */
        public static final int progress_show_arrow = 0x7f010026;
        /**
         *箭头宽度
         */
        public static final int progress_arrow_width = 0x7f010027;
        /**
         *箭头高度
         */
        public static final int progress_arrow_height = 0x7f010028;
        /**
         *是否显示背景
         */
        public static final int progress_show_circle_backgroud = 0x7f010029;
        /**
         *progress显示的值
         */
        public static final int progress_value = 0x7f01002a;
        /**
         *progress文字大小
         */
        public static final int progress_text_size = 0x7f01002c;
        /**
         *progress文字颜色
         */
        public static final int progress_text_color = 0x7f01002d;
        /**
         *progress能显示的最大值
         */
        public static final int progress_max_value = 0x7f01002b;
        /**
         *显示进度文字
         */
        public static final int progress_text_visibility = 0x7f01002e;
        /**
         *大小模式
         */
        public static final int progress_size_type = 0x7f01002f;
        /**
         *是否可以加载更多
         */
        public static final int isLoadMore = 0x7f010030;
        /**  ProgressButton(进度按钮) Custom Attributes 
         *按钮默认文字
         */
        public static final int pb_text = 0x7f010037;
        /**
         *到达终点显示背景色
         */
        public static final int progress_bgcolor = 0x7f010038;
        /**
         *按钮文字颜色
         */
        public static final int pb_textcolor = 0x7f010039;
        /**
         *按钮文字大小
         */
        public static final int pb_textsize = 0x7f01003a;
    }
    public static final class string {
        public static final int app_name = 0x7f0a0006;
        public static final int hello_world = 0x7f0a0026;
        public static final int model_progress_tv = 0x7f0a0033;
        /**
         *XListView
         */
        public static final int xlistview_header_last_time = 0x7f0a00ae;
        public static final int xlistview_footer_hint_loading = 0x7f0a00a8;
        public static final int xlistview_footer_hint_normal = 0x7f0a00a9;
        public static final int xlistview_footer_hint_ready = 0x7f0a00aa;
        public static final int xlistview_header_hint_loading = 0x7f0a00ab;
        public static final int xlistview_header_hint_normal = 0x7f0a00ac;
        public static final int xlistview_header_hint_ready = 0x7f0a00ad;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        /**  黑色 状态栏 
     */
        public static final int AppBaseThemeBlack = 0x7f070001;
        /**  色彩风格 状态栏 
     */
        public static final int AppBaseThemeColor = 0x7f070002;
        public static final int AnimationDialog = 0x7f070003;
        public static final int AppTheme = 0x7f070004;
        public static final int Transparent = 0x7f07000c;
    }
    public static final class styleable {
        public static final int[] CircleImageView = {
            0x7f01000b, 0x7f01000c
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] CircleProgressBar = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019
        };
        public static final int CircleProgressBar_mlpb_arrow_height = 7;
        public static final int CircleProgressBar_mlpb_arrow_width = 6;
        public static final int CircleProgressBar_mlpb_background_color = 1;
        public static final int CircleProgressBar_mlpb_enable_circle_background = 5;
        public static final int CircleProgressBar_mlpb_inner_radius = 0;
        public static final int CircleProgressBar_mlpb_max = 9;
        public static final int CircleProgressBar_mlpb_progress = 8;
        public static final int CircleProgressBar_mlpb_progress_color = 2;
        public static final int CircleProgressBar_mlpb_progress_stoke_width = 3;
        public static final int CircleProgressBar_mlpb_progress_text_color = 11;
        public static final int CircleProgressBar_mlpb_progress_text_size = 10;
        public static final int CircleProgressBar_mlpb_progress_text_visibility = 12;
        public static final int CircleProgressBar_mlpb_show_arrow = 4;
        public static final int[] ClearEditTextView = {
            0x7f01001a
        };
        public static final int ClearEditTextView_input_types = 0;
        public static final int[] MaterialRefreshLayout = {
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029,
            0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d,
            0x7f01002e, 0x7f01002f, 0x7f010030
        };
        public static final int MaterialRefreshLayout_isLoadMore = 18;
        public static final int MaterialRefreshLayout_overlay = 0;
        public static final int MaterialRefreshLayout_progress_arrow_height = 10;
        public static final int MaterialRefreshLayout_progress_arrow_width = 9;
        public static final int MaterialRefreshLayout_progress_backgroud_color = 7;
        public static final int MaterialRefreshLayout_progress_colors = 5;
        public static final int MaterialRefreshLayout_progress_max_value = 13;
        public static final int MaterialRefreshLayout_progress_show_arrow = 8;
        public static final int MaterialRefreshLayout_progress_show_circle_backgroud = 11;
        public static final int MaterialRefreshLayout_progress_size_type = 17;
        public static final int MaterialRefreshLayout_progress_stoke_width = 6;
        public static final int MaterialRefreshLayout_progress_text_color = 15;
        public static final int MaterialRefreshLayout_progress_text_size = 14;
        public static final int MaterialRefreshLayout_progress_text_visibility = 16;
        public static final int MaterialRefreshLayout_progress_value = 12;
        public static final int MaterialRefreshLayout_refresh_style = 2;
        public static final int MaterialRefreshLayout_wave_color = 3;
        public static final int MaterialRefreshLayout_wave_height_type = 1;
        public static final int MaterialRefreshLayout_wave_show = 4;
        public static final int[] ProgressButton = {
            0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a
        };
        public static final int ProgressButton_pb_text = 0;
        public static final int ProgressButton_pb_textcolor = 2;
        public static final int ProgressButton_pb_textsize = 3;
        public static final int ProgressButton_progress_bgcolor = 1;
    }
    public static final class color {
        public static final int SystemBar_black = 0x7f090000;
        public static final int SystemBar_blue = 0x7f090001;
        public static final int SystemBar_white = 0x7f090002;
        public static final int kmodel_title_bg_color = 0x7f09007b;
        public static final int material_blue = 0x7f090098;
        public static final int material_green = 0x7f090099;
        public static final int material_red = 0x7f09009a;
        public static final int material_yellow = 0x7f09009b;
        public static final int model_content_bg_color = 0x7f0900ac;
        public static final int model_jg_line_color = 0x7f0900ad;
        public static final int model_title_bg_color = 0x7f0900ae;
        public static final int model_title_text_color = 0x7f0900af;
        public static final int model_title_text_select_color = 0x7f0900b0;
        public static final int model_ts_bg_color = 0x7f0900b1;
        public static final int orange_dark = 0x7f0900c4;
        public static final int orange_light = 0x7f0900c5;
        public static final int progress_tv = 0x7f0900d4;
        public static final int red_toast = 0x7f0900d8;
        public static final int split_line = 0x7f0900e7;
        public static final int title_right_color_selector = 0x7f090104;
    }
    public static final class layout {
        public static final int ks_layout = 0x7f030017;
        public static final int kscrollview_xheader = 0x7f03001a;
        public static final int model_full_title_bar = 0x7f030023;
        public static final int model_progress_layout = 0x7f030024;
        public static final int model_title_bar = 0x7f030025;
        public static final int ts_layout = 0x7f03003c;
        //for listview
        public static final int kscrollview_header = 0x7f030019;
        public static final int kscrollview_footer = 0x7f030018;
    }
    public static final class anim {
        public static final int ixbetro_dialog_enter = 0x7f040005;
        public static final int ixbetro_dialog_exit = 0x7f040006;
        public static final int top_in = 0x7f040007;
        public static final int top_out = 0x7f040008;
    }
    public static final class drawable {
        public static final int back_icon = 0x7f02000c;
        public static final int edit_delete = 0x7f020041;
        public static final int front_camera_icon = 0x7f020048;
        /**for listview new*/
        public static final int klistview_arrow = 0x7f020066;
        public static final int lock_dark = 0x7f02006c;
        public static final int lock_light = 0x7f02006e;
        public static final int locknew_dark = 0x7f02006f;
        public static final int locknew_light = 0x7f020070;
        public static final int menu = 0x7f02007b;
        public static final int menu_icon = 0x7f02007c;
        public static final int menu_on = 0x7f02007d;
        public static final int model_back_selector = 0x7f020081;
        public static final int model_bt_color_selector = 0x7f020082;
        public static final int model_close = 0x7f020083;
        public static final int model_close_on = 0x7f020084;
        public static final int model_close_selector = 0x7f020085;
        public static final int model_font_rear_camera_selector = 0x7f020086;
        public static final int model_menu_selector = 0x7f020087;
        public static final int model_title_bar_return = 0x7f020088;
        public static final int model_title_bar_return_on = 0x7f020089;
        public static final int nameword_dark = 0x7f020095;
        public static final int nameword_light = 0x7f020096;
        public static final int off_icon = 0x7f0200ad;
        public static final int phone_dark = 0x7f0200b8;
        public static final int phone_light = 0x7f0200ba;
        public static final int photo2 = 0x7f0200bb;
        public static final int pip_off_icon = 0x7f0200c5;
        public static final int progress_anim = 0x7f0200cb;
        public static final int rear_camera_icon = 0x7f0200d1;
        //for SwipeRefreshLayout
        public static final int refresh_header_01 = 0x7f0200e0;
        public static final int refresh_header_02 = 0x7f0200e1;
        public static final int refresh_header_03 = 0x7f0200e2;
        public static final int refresh_header_04 = 0x7f0200e3;
        public static final int refresh_header_05 = 0x7f0200e4;
        public static final int refresh_header_06 = 0x7f0200e5;
        public static final int refresh_header_07 = 0x7f0200e6;
        public static final int refresh_header_08 = 0x7f0200e7;
        public static final int refresh_header_09 = 0x7f0200e8;
        public static final int refresh_header_10 = 0x7f0200e9;
        public static final int refresh_header_11 = 0x7f0200ea;
        public static final int refresh_header_12 = 0x7f0200eb;
        public static final int refresh_header_13 = 0x7f0200ec;
        public static final int refresh_yellow = 0x7f0200ed;
    }
    public static final class id {
        public static final int big = 0x7f0c0006;
        public static final int higher = 0x7f0c0002;
        public static final int invisible = 0x7f0c0000;
        public static final int normal = 0x7f0c0003;
        public static final int other = 0x7f0c0004;
        public static final int sunface = 0x7f0c0005;
        public static final int visible = 0x7f0c0001;
        public static final int ts = 0x7f0c00ca;
        public static final int model_progress_layout = 0x7f0c009c;
        public static final int model_progress_result = 0x7f0c009d;
        public static final int model_title_center_tv = 0x7f0c004c;
        public static final int model_title_layout = 0x7f0c0047;
        public static final int model_title_left_layout = 0x7f0c0048;
        public static final int model_title_left_tv = 0x7f0c0049;
        public static final int model_title_right_layout = 0x7f0c004a;
        public static final int model_title_right_tv = 0x7f0c004b;
        //for listview
        public static final int sc_foot = 0x7f0c006a;
        public static final int sc_head = 0x7f0c0068;
        public static final int sc_layout = 0x7f0c0069;
        public static final int xlistview_footer_arrow = 0x7f0c006e;
        public static final int xlistview_footer_content = 0x7f0c006b;
        public static final int xlistview_footer_hint_textview = 0x7f0c006c;
        public static final int xlistview_footer_progressbar = 0x7f0c006d;
        public static final int xlistview_header_content = 0x7f0c006f;
        public static final int xlistview_header_text = 0x7f0c0070;
        public static final int xlistview_header_hint_textview = 0x7f0c0071;
        public static final int xlistview_header_arrow = 0x7f0c0073;
        public static final int xlistview_header_progress = 0x7f0c0075;
        public static final int xlistview_header_progressbar = 0x7f0c0074;
        public static final int xlistview_header_time = 0x7f0c0072;
    }

    public static final class dimen {
        public static final int button_height = 0x7f060011;
        public static final int button_left_and_right_padding = 0x7f060012;
        public static final int dialog_marging_top = 0x7f060000;
        public static final int drawable_padding = 0x7f060018;
        public static final int edittext_height = 0x7f060019;
        public static final int img_height = 0x7f060001;
        public static final int item_padding = 0x7f060002;
        public static final int leftview_height = 0x7f06001a;
        public static final int login_block_dis = 0x7f06001b;
        public static final int login_padding = 0x7f06001c;
        public static final int login_tip_height = 0x7f06001d;
        public static final int menu_width = 0x7f060003;
        public static final int my_edittext_padding = 0x7f06001e;
        public static final int photo_size = 0x7f060004;
        public static final int text_bg_padding = 0x7f06001f;
        public static final int text_bg_padding2x = 0x7f060020;
        public static final int text_big_size = 0x7f060005;
        public static final int text_large_size = 0x7f060006;
        public static final int text_large_size_more = 0x7f060021;
        public static final int text_middle_size = 0x7f060007;
        public static final int text_normal_size = 0x7f060008;
        public static final int text_padding = 0x7f060009;
        public static final int text_padding_left = 0x7f060022;
        public static final int text_padding_right = 0x7f060023;
        public static final int text_small_size = 0x7f06000a;
        public static final int title_bar_height = 0x7f06000b;
        public static final int title_bar_lheight = 0x7f06000c;
        public static final int title_bar_padding = 0x7f06000d;
        public static final int title_bar_padding2x = 0x7f060024;
        public static final int title_bar_padding_left_new = 0x7f060025;
        public static final int title_bar_padding_right_new = 0x7f060026;
        public static final int to_avatar_dis = 0x7f060027;
        public static final int type_height = 0x7f060028;
        public static final int welcome_bottom = 0x7f060029;
        public static final int yp_height = 0x7f06000e;
        public static final int yp_height_gif = 0x7f06002a;
    }
}
