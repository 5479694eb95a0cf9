package collection;

import java.util.HashMap;

/**
 * A plain map, used as the caches of a VersionedParcel.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
