/*
 * Checks TimedCache's expiry by time, its entry limit and its value lookups. In the code the first
 * constructor argument acts as the entry limit and the second as the lifetime in milliseconds.
 */
package j.a.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimedCacheTest {

    @Test
    public void getPastTheTtlGivesNullAndDropsTheEntry() throws Exception {
        TimedCache<String, String> cache = new TimedCache<>(10, 50);
        cache.put("a", "1");
        assertEquals("1", cache.get2("a"));
        Thread.sleep(120);
        // The expired entry still counts for containsKey; only get2 applies the expiry, and it
        // also removes the entry.
        assertTrue(cache.containsKey("a"));
        assertNull(cache.get2("a"));
        assertFalse(cache.containsKey("a"));
    }

    @Test
    public void pastMaxEntriesTheEldestGoesAndPutReturnsThePreviousValue() {
        TimedCache<String, String> cache = new TimedCache<>(2, 60000);
        assertNull(cache.put("a", "1"));
        cache.put("b", "2");
        // Overwriting b returns the old "2" and does not add a key, so putting c makes three keys
        // and a, the eldest, is dropped.
        assertEquals("2", cache.put("b", "3"));
        cache.put("c", "4");
        assertEquals(2, cache.size());
        assertFalse(cache.containsKey("a"));
        assertEquals("3", cache.get2("b"));
        assertEquals("4", cache.get2("c"));
    }

    @Test
    public void storedValuesAreFoundAndEqualOnesUnderTwoKeysBothListed() {
        TimedCache<String, String> cache = new TimedCache<>(10, 60000);
        cache.put("a", "1");
        cache.put("b", "1");
        assertTrue(cache.containsValue("1"));
        assertFalse(cache.containsValue("2"));
        // values keeps duplicates: the two entries holding "1" give a size of 2.
        assertEquals(2, cache.values().size());
    }
}
