package com.ixdetro.transferliveapp;

public final class R {
    public static final class drawable {
        public static final int custom_progressbar_bg = 2130837654;
        public static final int custom_progressbar = 2130837653;
        public static final int download = 2130837677;
        public static final int ic_launcher = 2130837704;
    }
    public static final class id {
        public static final int ic_sync_pbar = 2131624588;
        public static final int space = 2131624589;
        public static final int sync_pb = 2131624592;
        public static final int sync_pbar = 2131624587;
        public static final int sync_progress_notice = 2131624593;
        public static final int sync_progress_tv = 2131624591;
        public static final int sync_text = 2131624590;
    }
    public static final class layout {
        public static final int main = 2130903195;
        public static final int notification_download = 2130903218;
    }
    public static final class string {
        public static final int app_name = 2131165328;
    }
}
