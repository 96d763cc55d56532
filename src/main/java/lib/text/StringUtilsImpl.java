/*
 * String comparisons with an optional case-insensitive mode; the prefix check sends
 * case-insensitive requests through a region match at offset zero.
 */
package lib.text;

import kotlin.jvm.internal.Intrinsics;

class StringUtilsImpl extends StringUtilsHelper {

    public static final boolean regionMatchesImpl(String string, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull(string, "$this$regionMatches");
        Intrinsics.checkParameterIsNotNull(other, "other");
        if (!ignoreCase) {
            return string.regionMatches(thisOffset, other, otherOffset, length);
        }
        return string.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    /**
     * Two nulls are equal, and a null never equals a non-null string.
     */
    public static boolean equals(String string, String other, boolean ignoreCase) {
        if (string == null) {
            return other == null;
        }
        return !ignoreCase ? string.equals(other) : string.equalsIgnoreCase(other);
    }

    /**
     * For example, a mask of 2 discards the passed flag and compares case-sensitively, while a
     * mask of 0 keeps it.
     */
    public static boolean startsWith$default(String string, String prefix, boolean ignoreCase, int mask, Object unused) {
        // Bit 2 of the mask means ignoreCase was not given and defaults to false
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return startsWith(string, prefix, ignoreCase);
    }

    public static final boolean startsWith(String string, String prefix, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull(string, "$this$startsWith");
        Intrinsics.checkParameterIsNotNull(prefix, "prefix");
        // Matching the first prefix.length() characters at offset zero acts as a case-insensitive
        // startsWith; a prefix longer than the string gives false.
        if (ignoreCase) {
            return regionMatchesImpl(string, 0, prefix, 0, prefix.length(), ignoreCase);
        }
        return string.startsWith(prefix);
    }
}
