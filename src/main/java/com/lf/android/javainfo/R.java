package com.lf.android.javainfo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int green=0x7f050001;
        public static final int lfblue=0x7f050003;
        public static final int lfgreen=0x7f050002;
        public static final int red=0x7f050000;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int cup=0x7f020001;
        public static final int document=0x7f020002;
        public static final int folder=0x7f020003;
    }
    public static final class id {
        public static final int about_bottom=0x7f080002;
        public static final int about_image=0x7f080001;
        public static final int about_top=0x7f080000;
        public static final int entry_drwx=0x7f080005;
        public static final int entry_image=0x7f080003;
        public static final int entry_modified=0x7f080007;
        public static final int entry_name=0x7f080004;
        public static final int entry_size=0x7f080006;
        public static final int filechooser_button=0x7f08000a;
        public static final int filechooser_file=0x7f080009;
        public static final int filechooser_list=0x7f080008;
        public static final int filechooser_status=0x7f08000b;
        public static final int javainfo_button_about=0x7f080012;
        public static final int javainfo_button_saveas=0x7f08000f;
        public static final int javainfo_button_submit=0x7f08000e;
        public static final int javainfo_scroller=0x7f08000c;
        public static final int javainfo_status=0x7f080010;
        public static final int javainfo_text=0x7f08000d;
        public static final int menu_about=0x7f080011;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int entry=0x7f030001;
        public static final int filechooser=0x7f030002;
        public static final int javainfo=0x7f030003;
    }
    public static final class menu {
        public static final int javainfo=0x7f070000;
    }
    public static final class raw {
        public static final int deploy=0x7f040000;
        public static final int javainfo_license_eng_us=0x7f040001;
    }
    public static final class string {
        public static final int javainfo_about=0x7f060010;
        public static final int javainfo_askno=0x7f06000b;
        public static final int javainfo_askoverwrite=0x7f060009;
        public static final int javainfo_askyes=0x7f06000a;
        public static final int javainfo_choose=0x7f060004;
        public static final int javainfo_chooser_apply=0x7f06001a;
        public static final int javainfo_chooser_askoverwrite=0x7f06001c;
        public static final int javainfo_chooser_button=0x7f060017;
        public static final int javainfo_chooser_cancel=0x7f06001b;
        public static final int javainfo_chooser_entries_multi=0x7f060015;
        public static final int javainfo_chooser_entries_single=0x7f060014;
        public static final int javainfo_chooser_hint=0x7f060018;
        public static final int javainfo_chooser_parent=0x7f060016;
        public static final int javainfo_chooser_title=0x7f060019;
        public static final int javainfo_chooser_type=0x7f060013;
        public static final int javainfo_error=0x7f06000e;
        public static final int javainfo_error_submit=0x7f060005;
        public static final int javainfo_error_write=0x7f06000d;
        public static final int javainfo_exit=0x7f060003;
        public static final int javainfo_filename=0x7f060007;
        public static final int javainfo_notoverwritten=0x7f060008;
        public static final int javainfo_ok_submit=0x7f060006;
        public static final int javainfo_ok_write=0x7f06000c;
        public static final int javainfo_saveas=0x7f060002;
        public static final int javainfo_submit=0x7f060001;
        public static final int javainfo_submit_msg=0x7f060012;
        public static final int javainfo_submit_title=0x7f060011;
        public static final int javainfo_timeout=0x7f06000f;
        public static final int javainfo_usage=0x7f060000;
    }
}
