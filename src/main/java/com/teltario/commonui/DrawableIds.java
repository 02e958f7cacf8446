/*
 * Holds 21 distinct int constants. Nineteen of them fill 2130837514 to 2130837532 without gaps.
 * The two names that lack the shared prefix sit outside that run, at 2130837600 and 2130837554.
 */
package com.teltario.commonui;

/**
 * Drawable resource ids of the common UI library.
 */
public final class DrawableIds {

	public static final int asus_commonui_ic_menu_share = 2130837516;

	public static final int asus_commonui_ic_menu_share_holo_dark = 2130837517;

	public static final int asus_commonui_ic_menu_share_holo_light = 2130837518;

	public static final int asus_commonui_item_background = 2130837520;

	public static final int asus_commonui_item_background_dark = 2130837521;

	public static final int asus_commonui_share_pack_holo_dark = 2130837522;

	public static final int asus_commonui_share_pack_holo_light = 2130837523;

	public static final int progressbar_solid_holo = 2130837600;

	/**
	 * This is not interchangeable with the similarly named reorder icon that ends the class. That
	 * field, whose name adds commonui, is 2130837519, while this one is 2130837554.
	 */
	public static final int asus_icon_reorder = 2130837554;

	public static final int asus_commonui_ic_clear_dark = 2130837514;

	public static final int asus_commonui_ic_clear_light = 2130837515;

	public static final int asus_commonui_textfield_clearable_bg = 2130837524;

	public static final int asus_commonui_textfield_clearable_clear_bg = 2130837525;

	public static final int asus_commonui_textfield_clearable_default_dark = 2130837526;

	public static final int asus_commonui_textfield_clearable_default_light = 2130837527;

	public static final int asus_commonui_textfield_clearable_focused_dark = 2130837528;

	public static final int asus_commonui_textfield_clearable_focused_light = 2130837529;

	public static final int asus_commonui_textfield_clearable_selector_dark = 2130837530;

	public static final int asus_commonui_textfield_clearable_selector_light = 2130837531;

	public static final int asus_commonui_textfield_clearable_storkes = 2130837532;

	public static final int asus_commonui_icon_reorder = 2130837519;
}
