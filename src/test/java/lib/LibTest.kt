/*
 * Unit tests that check how StringUtils.equals handles nulls and letter case, how
 * StringUtils.startsWith handles case and prefixes, and what CollectionUtils.lastIndex returns for
 * empty, filled and null lists.
 */
package lib

import lib.collections.CollectionUtils
import lib.text.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LibTest {
    @Test
    fun stringEqualsIsNullSafe() {
        assertTrue(StringUtils.equals(null, null, false))
        assertFalse(StringUtils.equals(null, "a", true))
        assertFalse(StringUtils.equals("a", null, true))
        assertTrue(StringUtils.equals("Ab", "aB", true))
        assertFalse(StringUtils.equals("Ab", "aB", false))
    }

    @Test
    fun startsWithMaskForcesCaseSensitivity() {
        assertTrue(StringUtils.`startsWith$default`("Hello", "he", true, 0, null))
        // With 2 as the fourth argument, the true passed for case-insensitivity is not applied, so
        // the lowercase prefix fails while the exact-case one on the next line matches.
        assertFalse(StringUtils.`startsWith$default`("Hello", "he", true, 2, null))
        assertTrue(StringUtils.`startsWith$default`("Hello", "He", true, 2, null))
        // A prefix longer than the string does not match.
        assertFalse(StringUtils.`startsWith$default`("He", "Hello", true, 0, null))
        assertTrue(StringUtils.`startsWith$default`("Hello", "", false, 0, null))
    }

    @Test
    fun lastIndex() {
        // An empty list has no last index, so the expected result is -1.
        assertEquals(-1, CollectionUtils.lastIndex(emptyList<Int>()))
        assertEquals(2, CollectionUtils.lastIndex(listOf(1, 2, 3)))
        assertThrows(IllegalArgumentException::class.java) { CollectionUtils.lastIndex<Int>(null) }
    }
}
