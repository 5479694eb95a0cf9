package parcel;

import collection.ArrayMap;

/**
 * A parcel written and read field by field. The three caches are shared with nested parcels.
 */
public abstract class VersionedParcel {
    public final ArrayMap readCache;
    public final ArrayMap writeCache;
    public final ArrayMap classCache;

    public VersionedParcel(ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    /** Closes the current field. */
    public abstract void closeField();

    /** Creates a nested parcel at the current position. */
    public abstract VersionedParcel createSubParcel();

    /** Moves to the field with the given id; false when there is none. */
    public abstract boolean readField(int fieldId);

    /** Starts a new field with the given id. */
    public abstract void setOutputField(int fieldId);
}
