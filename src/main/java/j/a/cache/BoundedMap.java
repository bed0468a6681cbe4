/*
 * LinkedHashMap asks removeEldestEntry after each insertion and drops its oldest entry on true.
 * Re-putting an existing key keeps its place, since this map keeps insertion order rather than
 * access order.
 */
package j.a.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TimedCache's store: a map in insertion order that holds at most maxEntries entries and drops the
 * eldest one when a put goes past that bound.
 */
public class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxEntries;

    public BoundedMap(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxEntries 3, the fourth new key makes size 4 > 3 and evicts the first key; with 0,
        // nothing is kept.
        return size() > maxEntries;
    }
}
