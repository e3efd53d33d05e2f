package com.cyralix.venustool;

/**
 * Where the program data lives. The start sets ResourcePath to the absolute path of the
 * resources folder, ending with File.separator, so relative paths can be appended to it.
 */
public class GeneralPathUtil {
    public static String ResourcePath = "";
}
