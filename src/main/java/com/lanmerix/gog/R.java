package com.lanmerix.gog;

public final class R {
    public static final class string {
        public static final int android_version=0x7F050000;
        public static final int app_info=0x7F050001;
        public static final int app_name=0x7F050002;
        public static final int app_name_mail=0x7F050003;
        public static final int device_lang=0x7F050004;
        public static final int device_model=0x7F050005;
        public static final int waiting=0x7F050006;
    }
    public static final class layout {
        public static final int background=0x7F030000;
    }
    public static final class style {
        public static final int AppTheme=0x7F060000;
        public static final int dialog=0x7F060001;
    }
    public static final class id {
        public static final int mainLayout=0x7F020000;
    }
    public static final class mipmap {
        public static final int icon=0x7F040000;
        public static final int round_icon=0x7F040001;
    }
    public static final class color {
        public static final int colorAccent=0x7F010000;
        public static final int colorPrimary=0x7F010001;
        public static final int colorPrimaryDark=0x7F010002;
        public static final int colorText=0x7F010003;
        public static final int transparent=0x7F010004;
    }
}
