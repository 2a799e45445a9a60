package com.jaldania.colors2;

/**
 * Stand-in for the GameMaker runner's GML error reporting: keeps the switch that tells the runner
 * whether to show GML error text.
 */
public class GMLException {
    public static boolean errorTextShown;

    public static void showErrorText(boolean show) {
        errorTextShown = show;
    }
}
