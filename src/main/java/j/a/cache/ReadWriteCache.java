/*
 * Minimal cache contract: look up a value by key, or store one.
 */
package j.a.cache;

public interface ReadWriteCache<K, V> {
    V get2(K paramK);

    V put(K paramK, V paramV);
}
