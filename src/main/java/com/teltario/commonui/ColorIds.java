/*
 * Keeps named int constants in one holder so callers refer to each entry by name rather than by
 * number. There are 32 values and all are distinct. Twenty-eight of them run without gaps from
 * 2131361792 to 2131361819, and the other four sit at 2131361989 to 2131361992. Declaration order
 * does not follow numeric order, so no code should assume that a later field has a larger value.
 */
package com.teltario.commonui;

/**
 * Color resource ids of the common UI library.
 */
public final class ColorIds {

    /**
     * Each field is a compile-time constant, so javac copies its value into every class that reads
     * it. After a value changes, those callers must be recompiled or they keep the old number.
     */
    public static final int asus_commonui_white = 2131361792;
    public static final int asus_commonui_transparent_black = 2131361799;

    public static final int asus_commonui_numbers_text_color = 2131361798;

    public static final int asus_commonui_line_dark = 2131361810;
    public static final int asus_commonui_ampm_text_color = 2131361795;

    public static final int asus_commonui_circle_background = 2131361793;
    
    public static final int asus_commonui_blue = 2131361800;

    public static final int asus_commonui_line_background = 2131361794;

    public static final int asus_commonui_light_blue = 2131361801;
    public static final int asus_commonui_darker_blue = 2131361802;
    public static final int asus_commonui_date_picker_text_normal = 2131361803;
    public static final int asus_commonui_date_picker_view_animator = 2131361805;
    public static final int asus_commonui_calendar_header = 2131361804;
    public static final int asus_commonui_red = 2131361806;
    public static final int asus_commonui_light_red = 2131361807;
    public static final int asus_commonui_light_gray = 2131361808;
    public static final int asus_commonui_dark_gray = 2131361809;
    public static final int asus_commonui_done_text_color_normal = 2131361796;
    public static final int asus_commonui_done_text_color_disabled = 2131361797;
    public static final int asus_commonui_done_text_color_dark_normal = 2131361811;
    public static final int asus_commonui_done_text_color_dark_disabled = 2131361812;
    public static final int asus_commonui_ripple_material_dark = 2131361813;
    public static final int asus_commonui_ripple_material_light = 2131361814;
    public static final int asus_commonui_list_background_color = 2131361815;
    /**
     * This field, the next one and the two done text color entries below hold the four values
     * outside the main run, 2131361989 to 2131361992.
     */
    public static final int asus_commonui_date_picker_selector = 2131361989;
    public static final int asus_commonui_date_picker_year_selector = 2131361990;

    public static final int asus_commonui_done_text_color = 2131361991;
    public static final int asus_commonui_done_text_color_dark = 2131361992;

    /**
     * The four text field entries form light and dark pairs whose background value is one above
     * its strokes value, for example 2131361817 against 2131361816, even though the background is
     * declared first.
     */
    public static final int asus_commonui_textfield_bg_light = 2131361817;
    public static final int asus_commonui_textfield_strokes_light_default = 2131361816;
    public static final int asus_commonui_textfield_bg_dark = 2131361819;
    public static final int asus_commonui_textfield_strokes_dark_default = 2131361818;

}
