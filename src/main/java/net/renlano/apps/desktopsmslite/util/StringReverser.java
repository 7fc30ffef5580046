package net.renlano.apps.desktopsmslite.util;

public class StringReverser {
    /**
     * Reverses a string using the {@link StringBuilder#reverse()} method
     */
    public static String reverse2(String s) {
        // Surrogate pairs keep their order, so characters outside the BMP survive reversal.
        return new StringBuilder(s).reverse().toString();
    }
}
