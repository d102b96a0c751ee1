package com.star.sdk.picselection;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int star_cropAspectRatioX = 0x7f0403cf;
        public static int star_cropAspectRatioY = 0x7f0403d0;
        public static int star_cropAutoZoomEnabled = 0x7f0403d1;
        public static int star_cropBackgroundColor = 0x7f0403d2;
        public static int star_cropBorderCornerColor = 0x7f0403d3;
        public static int star_cropBorderCornerLength = 0x7f0403d4;
        public static int star_cropBorderCornerOffset = 0x7f0403d5;
        public static int star_cropBorderCornerThickness = 0x7f0403d6;
        public static int star_cropBorderLineColor = 0x7f0403d7;
        public static int star_cropBorderLineThickness = 0x7f0403d8;
        public static int star_cropFixAspectRatio = 0x7f0403d9;
        public static int star_cropGuidelines = 0x7f0403da;
        public static int star_cropGuidelinesColor = 0x7f0403db;
        public static int star_cropGuidelinesThickness = 0x7f0403dc;
        public static int star_cropInitialCropWindowPaddingRatio = 0x7f0403dd;
        public static int star_cropMaxCropResultHeightPX = 0x7f0403de;
        public static int star_cropMaxCropResultWidthPX = 0x7f0403df;
        public static int star_cropMaxZoom = 0x7f0403e0;
        public static int star_cropMinCropResultHeightPX = 0x7f0403e1;
        public static int star_cropMinCropResultWidthPX = 0x7f0403e2;
        public static int star_cropMinCropWindowHeight = 0x7f0403e3;
        public static int star_cropMinCropWindowWidth = 0x7f0403e4;
        public static int star_cropMultiTouchEnabled = 0x7f0403e5;
        public static int star_cropScaleType = 0x7f0403e6;
        public static int star_cropShape = 0x7f0403e7;
        public static int star_cropShowCropOverlay = 0x7f0403e8;
        public static int star_cropShowProgressBar = 0x7f0403e9;
        public static int star_cropSnapRadius = 0x7f0403ea;
        public static int star_cropTouchRadius = 0x7f0403eb;

        private attr() {
        }
    }

    public static final class id {
        public static int CropOverlayView = 0x7f090004;
        public static int CropProgressBar = 0x7f090005;
        public static int ImageView_image = 0x7f090007;
        public static int center = 0x7f09006d;
        public static int centerCrop = 0x7f09006e;
        public static int centerInside = 0x7f09006f;
        public static int cropImageView = 0x7f090092;
        public static int fitCenter = 0x7f0900d3;
        public static int img_back = 0x7f090104;
        public static int img_rate = 0x7f090107;
        public static int img_sure = 0x7f090109;
        public static int layout_top = 0x7f09011f;
        public static int off = 0x7f09017a;
        public static int on = 0x7f09017b;
        public static int onTouch = 0x7f09017e;
        public static int oval = 0x7f090191;
        public static int rectangle = 0x7f0901ad;

        private id() {
        }
    }

    public static final class layout {
        public static int star_crop_image_activity = 0x7f0c0092;
        public static int star_crop_image_view = 0x7f0c0093;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int crop_image_menu_rotate_left = 0x7f0f0002;
        public static int crop_image_menu_rotate_right = 0x7f0f0003;
        public static int select_image_sure = 0x7f0f0008;
        public static int star_chat_file_gq = 0x7f0f0009;
        public static int star_chat_file_img = 0x7f0f000a;
        public static int star_chat_file_pdf = 0x7f0f000b;
        public static int star_chat_file_ppt = 0x7f0f000c;
        public static int star_chat_file_rtf = 0x7f0f000d;
        public static int star_chat_file_txt = 0x7f0f000e;
        public static int star_chat_file_unknown = 0x7f0f000f;
        public static int star_chat_file_video = 0x7f0f0010;
        public static int star_chat_file_word = 0x7f0f0011;
        public static int star_chat_file_xls_icon = 0x7f0f0012;
        public static int star_icon_back = 0x7f0f0013;

        private mipmap() {
        }
    }

    public static final class string {
        public static int star_pick_image_intent_chooser_title = 0x7f120102;
        public static int star_picture_cancel = 0x7f120103;
        public static int star_picture_goToSettings = 0x7f120104;
        public static int star_picture_lackOfAuthority = 0x7f120105;
        public static int star_picture_readPhoneMemoryPermission = 0x7f120106;
        public static int star_picture_scanningMustUseCameraPermissions = 0x7f120107;

        private string() {
        }
    }

    public static final class style {
        public static int star_pic_transparent_theme = 0x7f130491;

        private style() {
        }
    }

    public static final class styleable {
        public static int StarCropImageView_star_cropAspectRatioX = 0;
        public static int StarCropImageView_star_cropAspectRatioY = 1;
        public static int StarCropImageView_star_cropAutoZoomEnabled = 2;
        public static int StarCropImageView_star_cropBackgroundColor = 3;
        public static int StarCropImageView_star_cropBorderCornerColor = 4;
        public static int StarCropImageView_star_cropBorderCornerLength = 5;
        public static int StarCropImageView_star_cropBorderCornerOffset = 6;
        public static int StarCropImageView_star_cropBorderCornerThickness = 7;
        public static int StarCropImageView_star_cropBorderLineColor = 8;
        public static int StarCropImageView_star_cropBorderLineThickness = 9;
        public static int StarCropImageView_star_cropFixAspectRatio = 10;
        public static int StarCropImageView_star_cropGuidelines = 11;
        public static int StarCropImageView_star_cropGuidelinesColor = 12;
        public static int StarCropImageView_star_cropGuidelinesThickness = 13;
        public static int StarCropImageView_star_cropInitialCropWindowPaddingRatio = 14;
        public static int StarCropImageView_star_cropMaxCropResultHeightPX = 15;
        public static int StarCropImageView_star_cropMaxCropResultWidthPX = 16;
        public static int StarCropImageView_star_cropMaxZoom = 17;
        public static int StarCropImageView_star_cropMinCropResultHeightPX = 18;
        public static int StarCropImageView_star_cropMinCropResultWidthPX = 19;
        public static int StarCropImageView_star_cropMinCropWindowHeight = 20;
        public static int StarCropImageView_star_cropMinCropWindowWidth = 21;
        public static int StarCropImageView_star_cropMultiTouchEnabled = 22;
        public static int StarCropImageView_star_cropScaleType = 23;
        public static int StarCropImageView_star_cropShape = 24;
        public static int StarCropImageView_star_cropShowCropOverlay = 25;
        public static int StarCropImageView_star_cropShowProgressBar = 26;
        public static int StarCropImageView_star_cropSnapRadius = 27;
        public static int StarCropImageView_star_cropTouchRadius = 28;
        public static int[] StarCropImageView = {0x7f0403cf, 0x7f0403d0, 0x7f0403d1, 0x7f0403d2, 0x7f0403d3, 0x7f0403d4, 0x7f0403d5, 0x7f0403d6, 0x7f0403d7, 0x7f0403d8, 0x7f0403d9, 0x7f0403da, 0x7f0403db, 0x7f0403dc, 0x7f0403dd, 0x7f0403de, 0x7f0403df, 0x7f0403e0, 0x7f0403e1, 0x7f0403e2, 0x7f0403e3, 0x7f0403e4, 0x7f0403e5, 0x7f0403e6, 0x7f0403e7, 0x7f0403e8, 0x7f0403e9, 0x7f0403ea, 0x7f0403eb};

        private styleable() {
        }
    }

    public static final class xml {
        public static int star_pic_paths = 0x7f150003;

        private xml() {
        }
    }
}
