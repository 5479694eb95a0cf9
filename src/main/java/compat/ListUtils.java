/*
 * Helpers that accept null for joining and copying raw lists.
 */
package compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collection.CompactSet;

public abstract class ListUtils {

    /**
     * When one argument is null, the other list is returned as it is, without a copy. Otherwise
     * both lists go into a CompactSet sized to their combined length, and a new ArrayList of its
     * contents is returned.
     */
    public static List concat(List a, List b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        final int length = a.size() + b.size();
        CompactSet results = new CompactSet(length);
        results.addAll(a);
        results.addAll(b);
        return new ArrayList(results);
    }

    /**
     * Shallow copy: a new list holding the same element references, or null for a null input.
     */
    public static List copyList(List list) {
        if (list == null) return null;

        List newList = new ArrayList(list.size());
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            newList.add(item);
        }

        return newList;
    }


}
