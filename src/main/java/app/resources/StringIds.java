/*
 * Gives string resource names integer identifiers as public static final int fields.
 * Inline-initialized fields are compile-time constants, and the blank ones receive their value in
 * the static block during class initialization.
 */
package app.resources;

public final class StringIds {

    /**
     * The abc_ names hold consecutive values in name order, from 2131820544 here to 2131820570 for
     * abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131820544;

    /**
     * Blank final, so it is read from this class at run time rather than copied into callers, and
     * it cannot serve as a switch case label.
     */
    public static final int abc_action_bar_up_description;

    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_activity_chooser_view_see_all;

    public static final int abc_activitychooserview_choose_application;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_capital_on = 2131820551;

    public static final int abc_menu_alt_shortcut_label;

    public static final int abc_menu_ctrl_shortcut_label;

    public static final int abc_menu_delete_shortcut_label;

    public static final int abc_menu_enter_shortcut_label;

    public static final int abc_menu_function_shortcut_label;

    public static final int abc_menu_meta_shortcut_label;

    public static final int abc_menu_shift_shortcut_label;

    public static final int abc_menu_space_shortcut_label;

    public static final int abc_menu_sym_shortcut_label;

    public static final int abc_prepend_shortcut_label;

    public static final int abc_search_hint = 2131820562;

    public static final int abc_searchview_description_clear = 2131820563;

    public static final int abc_searchview_description_query = 2131820564;

    public static final int abc_searchview_description_search;

    public static final int abc_searchview_description_submit = 2131820566;

    public static final int abc_searchview_description_voice = 2131820567;

    public static final int abc_shareactionprovider_share_with;

    public static final int abc_shareactionprovider_share_with_application;

    public static final int abc_toolbar_collapse_description = 2131820570;

    /**
     * Outside the abc_ run: 2131820712 here and 2131820715 below leave gaps, so values cannot be
     * derived by counting fields.
     */
    public static final int search_menu_title = 2131820712;

    public static final int status_bar_notification_info_overflow = 2131820715;

    static {
        // Assigns each blank final above exactly once. The sixteen assignments fill the holes in
        // the abc_ sequence, such as 2131820545 between 2131820544 and 2131820546.
        abc_action_bar_up_description = 2131820545;
        abc_activity_chooser_view_see_all = 2131820548;
        abc_activitychooserview_choose_application = 2131820549;
        abc_menu_alt_shortcut_label = 2131820552;
        abc_menu_ctrl_shortcut_label = 2131820553;
        abc_menu_delete_shortcut_label = 2131820554;
        abc_menu_enter_shortcut_label = 2131820555;
        abc_menu_function_shortcut_label = 2131820556;
        abc_menu_meta_shortcut_label = 2131820557;
        abc_menu_shift_shortcut_label = 2131820558;
        abc_menu_space_shortcut_label = 2131820559;
        abc_menu_sym_shortcut_label = 2131820560;
        abc_prepend_shortcut_label = 2131820561;
        abc_searchview_description_search = 2131820565;
        abc_shareactionprovider_share_with = 2131820568;
        abc_shareactionprovider_share_with_application = 2131820569;
    }
}
