/*
 * Public entry point that forwards the last-index query to the implementation class.
 */
package lib.collections;

import java.util.List;

public final class CollectionUtils extends CollectionUtilsBase {

    public static <T> int lastIndex(List<? extends T> list) {
        return CollectionUtilsImpl.lastIndex(list);
    }
}
