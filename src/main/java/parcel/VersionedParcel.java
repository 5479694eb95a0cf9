package parcel;

import collection.ArrayMap;

/**
 * A parcel written and read field by field. The three caches are shared with nested parcels.
 */
public abstract class VersionedParcel {
    public final ArrayMap a;
    public final ArrayMap b;
    public final ArrayMap c;

    public VersionedParcel(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        this.a = readCache;
        this.b = writeCache;
        this.c = classCache;
    }

    /** Closes the current field. */
    public abstract void a();

    /** Creates a nested parcel at the current position. */
    public abstract VersionedParcel b();

    /** Moves to the field with the given id; false when there is none. */
    public abstract boolean h(int fieldId);

    /** Starts a new field with the given id. */
    public abstract void l(int fieldId);
}
