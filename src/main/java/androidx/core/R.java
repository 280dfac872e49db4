package androidx.core;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837549,
                font = 2130837645,
                fontProviderAuthority = 2130837647,
                fontProviderCerts = 2130837648,
                fontProviderFetchStrategy = 2130837649,
                fontProviderFetchTimeout = 2130837650,
                fontProviderPackage = 2130837651,
                fontProviderQuery = 2130837652,
                fontStyle = 2130837653,
                fontVariationSettings = 2130837654,
                fontWeight = 2130837655,
                ttcIndex = 2130837912;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968662,
                notification_icon_bg_color = 2130968663,
                ripple_material_light = 2130968674,
                secondary_text_default_material_light = 2130968676;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034190,
                compat_button_inset_vertical_material = 2131034191,
                compat_button_padding_horizontal_material = 2131034192,
                compat_button_padding_vertical_material = 2131034193,
                compat_control_corner_material = 2131034194,
                compat_notification_large_icon_max_height = 2131034195,
                compat_notification_large_icon_max_width = 2131034196,
                notification_action_icon_size = 2131034254,
                notification_action_text_size = 2131034255,
                notification_big_circle_margin = 2131034256,
                notification_content_margin_start = 2131034257,
                notification_large_icon_height = 2131034258,
                notification_large_icon_width = 2131034259,
                notification_main_column_padding_top = 2131034260,
                notification_media_narrow_margin = 2131034261,
                notification_right_icon_size = 2131034262,
                notification_right_side_padding_top = 2131034263,
                notification_small_icon_background_padding = 2131034264,
                notification_small_icon_size_as_large = 2131034265,
                notification_subtext_size = 2131034266,
                notification_top_pad = 2131034267,
                notification_top_pad_large_text = 2131034268;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099772,
                notification_bg = 2131099773,
                notification_bg_low = 2131099774,
                notification_bg_low_normal = 2131099775,
                notification_bg_low_pressed = 2131099776,
                notification_bg_normal = 2131099777,
                notification_bg_normal_pressed = 2131099778,
                notification_icon_background = 2131099779,
                notification_template_icon_bg = 2131099780,
                notification_template_icon_low_bg = 2131099781,
                notification_tile_bg = 2131099782,
                notify_panel_notification_icon_bg = 2131099783;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165200,
                action_divider = 2131165202,
                action_image = 2131165203,
                action_text = 2131165209,
                actions = 2131165210,
                async = 2131165220,
                blocking = 2131165224,
                chronometer = 2131165240,
                forever = 2131165270,
                icon = 2131165278,
                icon_group = 2131165279,
                info = 2131165283,
                italic = 2131165287,
                line1 = 2131165291,
                line3 = 2131165292,
                normal = 2131165340,
                notification_background = 2131165341,
                notification_main_column = 2131165342,
                notification_main_column_container = 2131165343,
                right_icon = 2131165353,
                right_side = 2131165354,
                tag_transition_group = 2131165390,
                tag_unhandled_key_event_manager = 2131165391,
                tag_unhandled_key_listeners = 2131165392,
                text = 2131165393,
                text2 = 2131165394,
                time = 2131165397,
                title = 2131165398;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296316,
                notification_action_tombstone = 2131296317,
                notification_template_custom_big = 2131296324,
                notification_template_icon_group = 2131296325,
                notification_template_part_chronometer = 2131296329,
                notification_template_part_time = 2131296330;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427411;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493106,
                TextAppearance_Compat_Notification_Info = 2131493107,
                TextAppearance_Compat_Notification_Line2 = 2131493109,
                TextAppearance_Compat_Notification_Time = 2131493112,
                TextAppearance_Compat_Notification_Title = 2131493114,
                Widget_Compat_NotificationActionContainer = 2131493220,
                Widget_Compat_NotificationActionText = 2131493221;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837549};
        public static final int ColorStateListItem_alpha = 2,
                ColorStateListItem_android_alpha = 1,
                ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{2130837647, 2130837648, 2130837649, 2130837650, 2130837651, 2130837652};
        public static final int FontFamilyFont_android_font = 0,
                FontFamilyFont_android_fontStyle = 2,
                FontFamilyFont_android_fontVariationSettings = 4,
                FontFamilyFont_android_fontWeight = 1,
                FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837645, 2130837653, 2130837654, 2130837655, 2130837912};
        public static final int FontFamilyFont_font = 5,
                FontFamilyFont_fontStyle = 6,
                FontFamilyFont_fontVariationSettings = 7,
                FontFamilyFont_fontWeight = 8,
                FontFamilyFont_ttcIndex = 9,
                FontFamily_fontProviderAuthority = 0,
                FontFamily_fontProviderCerts = 1,
                FontFamily_fontProviderFetchStrategy = 2,
                FontFamily_fontProviderFetchTimeout = 3,
                FontFamily_fontProviderPackage = 4,
                FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColorItem_android_color = 0,
                GradientColorItem_android_offset = 1,
                GradientColor_android_centerColor = 7,
                GradientColor_android_centerX = 3,
                GradientColor_android_centerY = 4,
                GradientColor_android_endColor = 1,
                GradientColor_android_endX = 10,
                GradientColor_android_endY = 11,
                GradientColor_android_gradientRadius = 5,
                GradientColor_android_startColor = 0,
                GradientColor_android_startX = 8,
                GradientColor_android_startY = 9,
                GradientColor_android_tileMode = 6,
                GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
