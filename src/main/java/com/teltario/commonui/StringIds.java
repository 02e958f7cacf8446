/*
 * Holds 52 distinct int constants that fill 2131427328 to 2131427379 without gaps. Most names
 * share a common prefix. The six time-unit names such as hour and days do not, and their singular
 * and plural forms are separate entries with their own values, for example hour at 2131427357 and
 * hours at 2131427358. Numeric order differs from declaration order throughout, so a field's
 * position says nothing about its value.
 */
package com.teltario.commonui;

/**
 * String resource ids of the common UI library.
 */
public final class StringIds {

    /**
     * The ten multiplier-named entries that start here hold 2131427328 to 2131427337, except that
     * the ampm and selection entries are swapped: ampm is 2131427331 and selection is 2131427330.
     */
    public static final int asus_commonui_circle_radius_multiplier =
		2131427328;
    public static final int asus_commonui_circle_radius_multiplier_24HourMode =
		2131427329;
    public static final int asus_commonui_ampm_circle_radius_multiplier =
		2131427331;
    public static final int asus_commonui_selection_radius_multiplier =
		2131427330;
    public static final int asus_commonui_numbers_radius_multiplier_normal =
		2131427332;
    public static final int asus_commonui_numbers_radius_multiplier_inner =
		2131427333;
    public static final int asus_commonui_numbers_radius_multiplier_outer =
		2131427334;
    public static final int asus_commonui_text_size_multiplier_normal =
        2131427335;
    public static final int asus_commonui_text_size_multiplier_inner =
        2131427336;
    public static final int asus_commonui_text_size_multiplier_outer =
        2131427337;
    public static final int asus_commonui_hour_picker_description =
        2131427340;
    public static final int asus_commonui_minute_picker_description =
        2131427341;
    /**
     * The separator breaks the run around it: it is 2131427351, while its neighbours above and
     * below are 2131427341 and 2131427344.
     */
    public static final int asus_commonui_time_separator =
        2131427351;
    public static final int asus_commonui_day_picker_description =
        2131427344;
    public static final int asus_commonui_year_picker_description =
        2131427345;
    public static final int asus_commonui_select_day =
        2131427346;
    public static final int asus_commonui_select_year =
        2131427347;
    public static final int asus_commonui_item_is_selected =
        2131427348;
    public static final int asus_commonui_deleted_key =
        2131427349;
    public static final int asus_commonui_time_placeholder =
        2131427350;
    public static final int asus_commonui_select_hours =
        2131427342;
    public static final int asus_commonui_select_minutes =
        2131427343;
    public static final int hour =
        2131427357;
    public static final int minute =
        2131427359;
    public static final int day =
        2131427355;
    public static final int hours =
        2131427358;
    public static final int days =
        2131427356;
    public static final int minutes =
        2131427360;
    public static final int asus_commonui_sans_serif =
        2131427353;
    public static final int asus_commonui_radial_numbers_typeface =
        2131427352;
    public static final int asus_commonui_day_of_week_label_typeface =
        2131427354;

    public static final int asus_commonui_done_label =
		2131427338;
    public static final int asus_commonui_cancel_label =
		2131427339;

    /**
     * Each url entry here is three above its text entry: 2131427361 to 2131427364, 2131427363 to
     * 2131427366, and 2131427362 to 2131427365. Nothing enforces that offset, so look each one up
     * by name.
     */
    public static final int asus_commonui_terms_of_use_notice =
		2131427361;
    public static final int asus_commonui_terms_of_use_digital_content =
		2131427363;
    public static final int asus_commonui_terms_of_use_notice_url =
		2131427364;
    public static final int asus_commonui_terms_of_use_digital_content_url =
		2131427366;
    public static final int asus_commonui_privacy_policy =
		2131427362;
    public static final int asus_commonui_privacy_policy_url =
		2131427365;

    public static final int asus_commonui_whichHomeApplication =
		2131427373;
    public static final int asus_commonui_whichApplication =
        2131427374;
    public static final int asus_commonui_chooseActivity =
        2131427375;
    public static final int asus_commonui_noApplications =
        2131427376;

    public static final int asus_commonui_activity_chooser_view_see_all =
        2131427370;
    public static final int asus_commonui_activitychooserview_choose_application =
        2131427371;
    public static final int asus_commonui_activitychooserview_choose_application_error =
        2131427372;
    public static final int asus_commonui_shareactionprovider_share_with =
        2131427369;
    public static final int asus_commonui_shareactionprovider_share_with_application =
        2131427368;
    public static final int asus_commonui_no_url_handler =
        2131427367;

    /**
     * The version holds the top value, 2131427379, though it is declared before the two resolver
     * entries at 2131427377 and 2131427378.
     */
    public static final int asus_commonui_version =
        2131427379;

    public static final int asus_commonui_activity_resolver_use_always =
        2131427377;
    public static final int asus_commonui_activity_resolver_use_once =
        2131427378;
}
