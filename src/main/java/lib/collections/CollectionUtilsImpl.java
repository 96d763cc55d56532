/*
 * Returns a list's last valid index as size minus one, so an empty list gives -1.
 */
package lib.collections;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class CollectionUtilsImpl extends CollectionUtilsHelper {

    public static <T> int lastIndex(List<? extends T> list) {
        Intrinsics.checkParameterIsNotNull(list, "$this$lastIndex");
        return list.size() - 1;
    }
}
