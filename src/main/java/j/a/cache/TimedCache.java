/*
 * Wraps each value with an expiry time computed when it is stored, and keeps the wrappers in a
 * size-limited map built from maxEntries. put uses the shared default TTL, and putWithTtl uses a
 * per-entry one. get unwraps the value and, when the entry has expired, removes it and returns
 * null, so expiry is only checked on reads through get or get2. The other Map methods delegate to
 * the store or copy its contents into new collections, unwrapping values without checking expiry.
 */
package j.a.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimedCache<K, V> implements ReadWriteCache<K, V>, Map<K, V> {
       private final BoundedMap<K, ExpiringValue<V>> store;
    /**
     * Milliseconds added to the current time for entries stored through put; changing it affects
     * only later puts.
     */
    private long defaultTtl;

    public TimedCache(int maxEntries, long ttl) {
        store = new BoundedMap<>(maxEntries);
        setTtl(ttl);
    }

    @Override
    public V get2(K key) {
        return get(key);
    }

        @Override
        public V put(K key, V value) {
        return putWithTtl(key, value, defaultTtl);
    }

    public V putWithTtl(K key, V value, long ttl) {
        // Returns the previous value, even if it had already expired, or null when the key was
        // new. Example: ttl 5000 stored at time T expires once the clock passes T + 5000.
        ExpiringValue<V> result = store.put(key, new ExpiringValue<>(value, ttl));

        if (result == null) {
            return null;
        }

        return result.value;
    }

    public void setTtl(long ttl) {
        // Zero and negative TTLs are rejected, so an entry stored through put outlives the instant
        // it is created.
        if (ttl <= 0L) {
            throw new IllegalArgumentException();
        }

        defaultTtl = ttl;
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return store.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Works because ExpiringValue equality ignores expiry: the zero-TTL probe matches any
        // stored wrapper holding an equal value.
        return store.containsValue(new ExpiringValue<>(value, 0));
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // A fresh snapshot. Entries are copied whether expired or not, and setValue on them does
        // not reach the store.
        Set<Map.Entry<K, V>> entries = new HashSet<>();
        Iterator<Map.Entry<K, ExpiringValue<V>>> iterator = store.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<K, ExpiringValue<V>> entry = iterator.next();
            entries.add(new SimpleEntry<>(entry.getKey(), entry.getValue().value));
        }

        return entries;
    }

    @Override
    @Deprecated
    public V get(Object key) {
        ExpiringValue<V> result = store.get(key);

        if (result == null) {
            return null;
        }

        // Expired entries are dropped on read.
        if (result.isExpired()) {
            // Removal goes through remove, so the store entry is gone and later containsKey or
            // size calls no longer count it.
            remove(key);
            return null;
        }

        return result.value;
    }

    @Override
    public boolean isEmpty() {
        return store.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return store.keySet();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        Set<?extends Map.Entry<? extends K, ? extends V>> entries = map.entrySet();
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            put(entry.getKey(), entry.getValue());
        }
    }
    @Override
    public V remove(Object key) {
        ExpiringValue<V> result = store.remove(key);
        if (result == null) {
            return null;
        }
        return result.value;
    }
    @Override
    public int size() {
        return store.size();
    }
    @Override
    public Collection<V> values() {
        // A list, so equal values held under different keys each appear.
        List<V> values = new ArrayList<>();
        Iterator<ExpiringValue<V>> iterator = store.values().iterator();
        while (iterator.hasNext()) {
            ExpiringValue<V> result = iterator.next();
            values.add(result.value);
        }
        return values;
    }

    /**
     * Equality and hash code depend only on the wrapped value, never on expiresAt.
     */
    private static class ExpiringValue<V> {
        private final long expiresAt;

        private final V value;

        private ExpiringValue(V value, long ttl) {
            this.value = value;
            this.expiresAt = (System.currentTimeMillis() + ttl);
        }

        private boolean isExpired() {
            // The comparison is strictly greater, so an entry is still live at exactly its expiry
            // millisecond.
            return System.currentTimeMillis() > expiresAt;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ExpiringValue)) {
                return false;
            }
            ExpiringValue v = (ExpiringValue) o;
            return value.equals(v.value);
        }
        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }

    private static class SimpleEntry<K, V>
            implements Map.Entry<K, V> {
        private final K key;
        private V value;

        SimpleEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V o) {
            V old = value;
            value = o;
            return old;
        }
    }
}
