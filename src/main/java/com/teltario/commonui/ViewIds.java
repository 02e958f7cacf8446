/*
 * Holds 56 distinct int constants. Fifty-five of them fill 2131755050 to 2131755104 without gaps,
 * and drag_list_item_image alone sits at 2131755164. Fields are grouped by name rather than by
 * value, so the groups' numbers interleave. Several names also appear in LayoutIds or ColorIds
 * with other values, so reading a field from the wrong holder still compiles but yields a
 * different number.
 */
package com.teltario.commonui;

/**
 * View id resources of the common UI library.
 */
public final class ViewIds {

    public static final int asus_commonui_sync_layout = 2131755084;
    public static final int asus_commonui_sync_trigger = 2131755085; 
    public static final int asus_commonui_butteryprogress = 2131755086;
    public static final int asus_commonui_time_display = 2131755087;
    public static final int asus_commonui_hour_space = 2131755089;
    public static final int asus_commonui_separator = 2131755090;
    public static final int asus_commonui_hours = 2131755091;
    public static final int asus_commonui_minutes_space = 2131755092;
    public static final int asus_commonui_minutes = 2131755093;
    public static final int asus_commonui_ampm_hitspace = 2131755094;
    public static final int asus_commonui_ampm_label = 2131755095;
    public static final int asus_commonui_time_picker_dialog = 2131755096;
    public static final int asus_commonui_selected_time_view = 2131755097;
    public static final int asus_commonui_time_display_background = 2131755098;
    /**
     * This entry is swapped against declaration order: it is 2131755100 and the next one is
     * 2131755099.
     */
    public static final int asus_commonui_gray_part = 2131755100;
    public static final int asus_commonui_alarm_hint = 2131755099;
    public static final int asus_commonui_time_picker  = 2131755101;
    public static final int asus_commonui_line = 2131755102;
    
    /**
     * This group's values range from 2131755058 to 2131755072, all below the block above. The
     * header, at 2131755063, is declared third.
     */
    public static final int asus_commonui_day_picker_selected_date_layout = 2131755064;
    public static final int asus_commonui_date_picker_month_and_day = 2131755065;
    public static final int asus_commonui_date_picker_header = 2131755063;
    public static final int asus_commonui_date_picker_month = 2131755066;
    public static final int asus_commonui_date_picker_year = 2131755068;
    public static final int asus_commonui_date_picker_day = 2131755067;
    public static final int asus_commonui_animator = 2131755069;
    public static final int asus_commonui_selected_date_view = 2131755058;
    public static final int asus_commonui_button_divider = 2131755072;

    /**
     * This has the same name as an entry in LayoutIds, but that one is 2130968593 while this one
     * is 2131755055.
     */
    public static final int asus_commonui_list_item = 2131755055;
    public static final int asus_commonui_image_default = 2131755054;
    public static final int asus_commonui_image_expand = 2131755052;
    public static final int asus_commonui_expand_activities_button = 2131755051;

    public static final int asus_commonui_activity_chooser_view_content = 2131755050;
	public static final int asus_commonui_default_activity_button = 2131755053;
	
    public static final int asus_commonui_title = 2131755057;
    public static final int asus_commonui_icon = 2131755056;
    public static final int asus_commonui_button = 2131755070;
    public static final int asus_commonui_cancel_button = 2131755071;
    /**
     * Each _duallapp_land field has its own value, separate from its plain counterpart. For
     * example, the cancel button is 2131755071 and this variant is 2131755061.
     */
    public static final int asus_commonui_cancel_button_duallapp_land = 2131755061;
    public static final int asus_commonui_done_button = 2131755073;
    public static final int asus_commonui_done_button_duallapp_land = 2131755062;
    public static final int asus_commonui_line_duallapp_land = 2131755059;
    public static final int asus_commonui_button_duallapp_land = 2131755060;
    /**
     * The other four _duallapp_land entries sit at 2131755059 to 2131755062, but this one is
     * 2131755103, next to the top of the main run.
     */
    public static final int asus_commonui_button_divider_duallapp_land = 2131755103;
    public static final int asus_commonui_text1 = 2131755074;
    public static final int asus_commonui_drag_list_item_image = 2131755075;
    /**
     * This is distinct from the prefixed drag item entry just above, which is 2131755075, and it
     * is the only value outside the main run.
     */
    public static final int drag_list_item_image = 2131755164;
    public static final int asus_commonui_resolve_list_item_icon = 2131755076;
    public static final int asus_commonui_resolve_list_item_text1 = 2131755077;
    public static final int asus_commonui_resolve_list_item_text2 = 2131755078;

    public static final int asus_commonui_button_bar = 2131755080;
    public static final int asus_commonui_button_always = 2131755081;
    public static final int asus_commonui_button_once = 2131755082;
    public static final int asus_commonui_swipe_text = 2131755083;
    public static final int asus_commonui_center_view = 2131755088;
    /**
     * This view id, 2131755079, is separate from the prefixed resolver list entry in LayoutIds,
     * which is 2130968595.
     */
    public static final int resolver_list = 2131755079;

    public static final int asus_commonui_month_text_view = 2131755104;
	
}
