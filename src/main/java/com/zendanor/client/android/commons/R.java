package com.zendanor.client.android.commons;

public final class R {
    public static final class color {
        public static final int grainsboro=0x7f060000;
        
        public static final int theme_color=0x7f060001;

    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02008a;
        public static final int icon_reader_bookmark_highlighted=0x7f020090;
        public static final int icon_reader_bookmark_normal=0x7f020091;
        public static final int icon_reader_highlight_highlighted=0x7f020092;
        public static final int icon_reader_highlight_normal=0x7f020093;
        public static final int icon_reader_notes_highlighted=0x7f020094;
        public static final int icon_reader_notes_normal=0x7f020095;
        public static final int icon_reader_settings_highlighted=0x7f020096;
        public static final int icon_reader_settings_normal=0x7f020097;
        public static final int icon_search_highlighted=0x7f020098;
        public static final int icon_search_normal=0x7f020099;
        public static final int icon_toc=0x7f02009a;
        
    }
    public static final class string {
    	
    	public static final int parsing_exception=0x7f070000;
    	
    	public static final int network=0x7f070001;
    	
    	
    	public static final int network_not_available=0x7f070002;
    	
    	public static final int txt_ok=0x7f070003;
    }
    
}
