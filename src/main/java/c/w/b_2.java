package c.w;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * Parcel format:
 * <tree of segments>
 * segment:
 *     int size
 *     int tag
 *     value array
 */
public class b_2 extends VersionedParcel {

    /** Indentation of this bundle, deeper for each child. */
    public final String indent;
    /** The parcel read from or written to. */
    public final Parcel parcel;
    /** Start position of this bundle in the parcel. */
    public final int bundleStart;
    /** End position of this bundle in the parcel. */
    public final int bundleEnd;
    /** Start position of each written segment, by tag. */
    public final SparseIntArray tagPositions;
    /** The tag of the segment being written, or -1 if none. */
    public int currentTag;
    /** Position of the next segment to scan. */
    public int nextRead;

    /** The tag last read while scanning via {@link #readField(int)}. */
    public int readTag;

    /**
     * Reads and scans stay between start and end, and scanning begins at start.
     */
    public b_2(Parcel source, int start, int end, String indent,
                 ArrayMap<String, Method> readMethods,
                 ArrayMap<String, Method> writeMethods,
                 ArrayMap<String, Class> classes
    ) {
        super(readMethods, writeMethods, classes);
        this.tagPositions = new SparseIntArray();
        this.currentTag = -1;
        this.readTag = -1;
        this.parcel = source;
        this.nextRead = start;
        this.bundleStart = start;
        this.bundleEnd = end;
        this.indent = indent;
    }


    /**
     * Create a bundle on a parcel, starting at its current position.
     */
    public b_2(Parcel source) {
        // The window runs from the current position to the end of the parcel's data, with empty
        // method and class maps.
        this(
                source,
                source.dataPosition(),
                source.dataSize(),
                "",
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>()
        );
    }

    //////////////////////////////////////////////////////////////////////

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        // A length of -1, which writeByteArray writes for null, reads back as null.
        int length = parcel.readInt();
        if (length < 0) return null;
        byte[] copy = new byte[length];
        parcel.readByteArray(copy);
        return copy;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public float readFloat() {
        return parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return parcel.readStrongBinder();
    }

    @Override
    public Bundle readBundle() {
        return parcel.readBundle(b_2.class.getClassLoader());
    }

    /**
     * Any open segment is closed before this one starts, so segments within one bundle never nest.
     */
    @Override
    public void setOutputField(int tag) {
        closeField();
        currentTag = tag;
        // save the position of this tag for later refinement
        tagPositions.put(tag, parcel.dataPosition());
        parcel.writeInt(0);  // size is filled in when the segment is closed
        parcel.writeInt(tag);
    }

    /**
     * Back-patches the open segment's size, counted from its own size field, then returns to the
     * end so writing resumes there. A segment opened at 100 holding one int ends at 112 and stores
     * 12.
     */
    @Override
    public void closeField() {
        if (currentTag >= 0) {
            int start = tagPositions.get(currentTag);
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);  // start of segment
            parcel.writeInt(end - start); // store its size
            parcel.setDataPosition(end);
        }
    }

    // Write ---------------------------------------------------

    @Override
    public void writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }

    @Override
    public void writeByteArray(byte[] value, int offset, int length) {
        if (value != null) {
            parcel.writeInt(length);
            parcel.writeByteArray(value, offset, length);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeLong(long value) {
        parcel.writeLong(value);
    }

    @Override
    public void writeFloat(float value) {
        parcel.writeFloat(value);
    }

    @Override
    public void writeDouble(double value) {
        parcel.writeDouble(value);
    }

    @Override
    public void writeStrongBinder(IBinder value) {
        parcel.writeStrongBinder(value);
    }

    @Override
    public void writeStrongInterface(IInterface value) {
        parcel.writeStrongInterface(value);
    }

    @Override
    public void writeBundle(Bundle value) {
        parcel.writeBundle(value);
    }


    //////////////////////////////////////////////////////////////////////
    // Use tags (metadata and positions) to navigate

    /**
     * Once positioned on a tag, create a child bundle.
     */
    @Override
    public VersionedParcel createSubParcel() {
        // The child spans from the current position to the start of the next segment. Before any
        // segment has been scanned, nextRead still equals bundleStart, and the child runs to this
        // bundle's end. The parent's method and class maps are passed on unchanged.
        return new b_2(
                parcel,
                parcel.dataPosition(),
                nextRead == bundleStart ? bundleEnd : nextRead,
                indent + "  ",
                mReadCache,
                mWriteCache,
                mParcelizerCache
        );
    }

    /**
     * Scan tags within this parcel, checking each tag.
     *
     * @return true if positioned on the given tag
     */
    @Override
    public boolean readField(int tag) {
        // The initial readTag of -1 sorts before any non-negative tag, so the first pass always
        // reads a header. On a match the position is just past the tag, at the segment's values.
        while (nextRead < bundleEnd) {
            if (readTag == tag) {
                return true;
            } else if (String.valueOf(readTag).compareTo(String.valueOf(tag)) > 0) {
                return false;
            } else {
                // go to location where next size info is
                parcel.setDataPosition(nextRead);
                nextRead += parcel.readInt();
                readTag = parcel.readInt();
            }
        }
        // At the end of the window the result rests on the last tag read.
        return readTag == tag;
    }

}
