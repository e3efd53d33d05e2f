/*
 * Supplies the pinout view's translated UI text as public static String fields, which callers read
 * directly. A static initializer fills them once, when the class is first used, by loading a
 * properties bundle through the Eclipse NLS mechanism. Each field gets the value whose key matches
 * its name.
 */
package com.cyralix.pinoutview.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name resolved on the classpath, so messages.properties in this package and its
     * locale-suffixed variants are looked up.
     */
    private static final String BUNDLE_NAME = "com.cyralix.pinoutview.utils.messages";

    // UI Labels
    public static String UI_SEARCH_LABEL;
    /**
     * Fields are bound to bundle keys by exact name, so renaming a field without renaming its key
     * in every properties file drops its text.
     */
    public static String UI_FUNCTION_SUITE_LABEL;

    // Tooltips
    public static String TOOLTIP_MAGNIFY;
    public static String TOOLTIP_SHRINK;
    public static String TOOLTIP_COMMON;
    public static String TOOLTIP_LEFT_ROTATE;
    public static String TOOLTIP_RIGHT_ROTATE;

    // Menu Items
    public static String MENU_EXPORT_PINOUT;
    public static String MENU_ALLOW_AUTO_CHANGE_PIN;
    public static String MENU_SHOW_USER_LABEL;
    public static String MENU_SET_UNUSED_PINS;

    // Legend
    public static String LEGEND_AUTO_SELECT;
    public static String LEGEND_MANU_SELECT;
    public static String LEGEND_POWER_PIN;
    public static String LEGEND_ANALOG_MODE;
    public static String LEGEND_BATCH_AUTO;

    // Legend Tooltips
    public static String LEGEND_AUTO_SELECT_TOOLTIP;
    public static String LEGEND_MANU_SELECT_TOOLTIP;
    public static String LEGEND_POWER_PIN_TOOLTIP;
    public static String LEGEND_ANALOG_MODE_TOOLTIP;
    public static String LEGEND_BATCH_AUTO_TOOLTIP;

    // Dialogs - Set Unused Pins
    public static String DIALOG_SET_UNUSED_PINS_TITLE;
    public static String DIALOG_SET_UNUSED_PINS_LABEL;

    // Dialogs - Export Pinout
    public static String DIALOG_EXPORT_PINOUT_TITLE;
    public static String DIALOG_EXPORT_PINOUT_FILTER;
    public static String DIALOG_EXPORT_PINOUT_SUCCESS;
    public static String DIALOG_EXPORT_PINOUT_SUCCESS_TITLE;
    public static String DIALOG_EXPORT_PINOUT_ERROR;
    public static String DIALOG_EXPORT_PINOUT_ERROR_TITLE;
    public static String DIALOG_EXPORT_PINOUT_OVERWRITE;
    public static String DIALOG_EXPORT_PINOUT_OVERWRITE_TITLE;
    public static String DIALOG_OPEN_FOLDER_ERROR;

    // Peripheral table - code location
    public static String CODE_LOCATION_REQUIRED_TITLE;
    public static String CODE_LOCATION_REQUIRED_HINT;
    public static String DIALOG_CLEAR_PERI_CONFIG;
    public static String DIALOG_CLEAR_PERI_CONFIG_TITLE;

    // Buttons
    public static String BUTTON_OK;
    public static String BUTTON_CANCEL;
    public static String BUTTON_NO;
    public static String BUTTON_OPEN_FOLDER;
    public static String BUTTON_OPEN;
    public static String BUTTON_CLOSE;

    static {
        // Assigns every field declared above in one pass. The fields stay non-final so NLS can
        // write them here, and no field holds its text before this runs.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
