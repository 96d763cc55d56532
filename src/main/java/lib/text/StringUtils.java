/*
 * Public facade whose equality and prefix checks delegate unchanged to the implementation, keeping
 * the mask-and-unused form for an optional case flag.
 */
package lib.text;

public final class StringUtils extends StringUtilsBase {

    public static boolean equals(String string, String other, boolean ignoreCase) {
        return StringUtilsImpl.equals(string, other, ignoreCase);
    }

    public static boolean startsWith$default(String string, String prefix, boolean ignoreCase, int mask, Object unused) {
        return StringUtilsImpl.startsWith$default(string, prefix, ignoreCase, mask, unused);
    }
}
