/*
 * Holds 16 distinct int constants. Fifteen of them fill 2130968586 to 2130968600 with no gaps, and
 * list_item alone sits apart at 2130968625.
 */
package com.teltario.commonui;

/**
 * Layout resource ids of the common UI library.
 */
public final class LayoutIds {

    public static final int asus_commonui_sync_progress = 2130968597;
    public static final int asus_commonui_swipe_to_refresh = 2130968596;
    public static final int asus_commonui_time_picker_dialog= 2130968599;
    public static final int asus_commonui_time_header_label = 2130968598;
    public static final int asus_commonui_year_label_text_view = 2130968600;
    public static final int asus_commonui_datetimepicker_done_button = 2130968592;
    public static final int asus_commonui_date_picker_dialog = 2130968588;
    public static final int asus_commonui_date_picker_header_view = 2130968589;
    public static final int asus_commonui_date_picker_selected_date = 2130968590;
    public static final int asus_commonui_date_picker_view_animator = 2130968591;

    public static final int asus_commonui_list_item = 2130968593;
    /**
     * This differs from the prefixed list item entry above, which is 2130968593, and from the
     * ViewIds field with that same prefixed name, which is 2131755055. The names look alike but
     * each of the three values is different.
     */
    public static final int list_item = 2130968625;
    public static final int asus_commonui_activity_chooser_view= 2130968586;
    public static final int asus_commonui_activity_chooser_view_list_item = 2130968587;

    public static final int asus_commonui_resolver_list = 2130968595;
    public static final int asus_commonui_resolve_list_item = 2130968594;
}
