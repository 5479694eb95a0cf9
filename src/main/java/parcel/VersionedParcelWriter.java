/*
 * Frames fields inside a Parcel region from startPos to endPos as a length int, an id int, and
 * then data. setOutputField closes any open field, records where the new header starts, and writes
 * a placeholder length and the id. closeField later back-patches that length. readField walks
 * headers from the current position, jumping by each stored length. Sub-parcels share the caches
 * and nest their region at the parcel's current data position.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.ArrayMap;

public class VersionedParcelWriter
  extends VersionedParcel
{
  /**
   * Id from the last header read by readField. Starts at -1, before any header is read.
   */
  public int currentField = -1;
  /**
   * Id of the field being written. Starts at -1, meaning no field is open.
   */
  public int fieldId = -1;
  public final Parcel parcel;
  public final String prefix;
  public int position;
  public final SparseIntArray fieldOffsets = new SparseIntArray();
  public final int endPos;
  public final int startPos;
  public VersionedParcelWriter(Parcel parcel)
  {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(), new ArrayMap(), new ArrayMap());
  }
  public VersionedParcelWriter(Parcel parcel, int startPos, int endPos, String prefix, ArrayMap readCache, ArrayMap writeCache, ArrayMap classCache)
  {
    super(readCache, writeCache, classCache);
    this.position = 0;
    this.parcel = parcel;
    this.startPos = startPos;
    this.endPos = endPos;
    this.position = this.startPos;
    this.prefix = prefix;
  }
  // Writes the length of the current field into its header.
  @Override
  public void closeField()
  {
    int i = this.fieldId;
    // With no open field there is nothing to patch.
    if (i >= 0)
    {
      int j = this.fieldOffsets.get(i);
      i = this.parcel.dataPosition();
      this.parcel.setDataPosition(j);
      // The length counts from the header start. For example, a header at 100 with data ending at
      // 124 gets 24, covering the 8 header bytes and 16 data bytes, and the position is then
      // restored to 124.
      this.parcel.writeInt(i - j);
      this.parcel.setDataPosition(i);
    }
  }
  // Creates a nested parcel starting at the current position.
  @Override
  public VersionedParcel createSubParcel()
  {
    Parcel parcel = this.parcel;
    int i = parcel.dataPosition();
    int j = this.position;
    // The sub-parcel ends at the read position, or at this region's end if nothing has been read
    // yet.
    if (j == this.startPos) {
      j = this.endPos;
    }
    return new VersionedParcelWriter(parcel, i, j, this.prefix + "  ", this.readCache, this.writeCache, this.classCache);
  }
  // Skips forward field by field until the given id is reached.
  @Override
  public boolean readField(int fieldId)
  {
    for (;;)
    {
      int i = this.position;
      if (i >= this.endPos)
      {
        // At the region end, the search succeeds only if the last header read had the wanted id.
        if (this.currentField != fieldId) {
          break;
        }
        return true;
      }
      i = this.currentField;
      if (i == fieldId) {
        return true;
      }
      // Ids are compared as decimal strings, so 10 sorts before 9. For example, with current field
      // 10 and target 9, "10" is less than "9", so scanning continues. The search stops once the
      // current id sorts after the target.
      if (String.valueOf(i).compareTo(String.valueOf(fieldId)) > 0) {
        return false;
      }
      this.parcel.setDataPosition(this.position);
      i = this.parcel.readInt();
      this.currentField = this.parcel.readInt();
      // The stored length includes the 8-byte header, so this lands on the next header.
      this.position = (i + this.position);
    }
    return false;
  }
  // Starts a new field, leaving room for its length before the id.
  @Override
  public void setOutputField(int fieldId)
  {
    closeField();
    this.fieldId = fieldId;
    this.fieldOffsets.put(this.fieldId, this.parcel.dataPosition());
    // Placeholder length, replaced when closeField() closes this field.
    this.parcel.writeInt(0);
    this.parcel.writeInt(this.fieldId);
  }
}
