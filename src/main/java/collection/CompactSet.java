package collection;

import java.util.LinkedHashSet;

/**
 * A set that keeps each element once, in the order first added.
 */
public class CompactSet<E> extends LinkedHashSet<E> {
    public CompactSet(int capacity) {
        super(capacity);
    }
}
