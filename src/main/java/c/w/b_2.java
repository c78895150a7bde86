package c.w;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Parcel format:
 * <tree of segments>
 * segment:
 *     int size
 *     int tag
 *     value array
 */
public class b_2 extends a {

    /** Indentation of this bundle, deeper for each child. */
    public final String h;
    /** The parcel read from or written to. */
    public final Parcel e;
    /** Start position of this bundle in the parcel. */
    public final int f;
    /** End position of this bundle in the parcel. */
    public final int g;
    /** Start position of each written segment, by tag. */
    public final SparseIntArray d;
    /** The tag of the segment being written, or -1 if none. */
    public int i;
    /** Position of the next segment to scan. */
    public int j;

    /** The tag last read while scanning via {@link #i(int)}. */
    public int k;

    /**
     * Reads and scans stay between start and end, and scanning begins at start.
     */
    public b_2(Parcel source, int start, int end, String indent,
                 ArrayMap<String, Method> readMethods,
                 ArrayMap<String, Method> writeMethods,
                 ArrayMap<String, Class> classes
    ) {
        super(readMethods, writeMethods, classes);
        this.d = new SparseIntArray();
        this.i = -1;
        this.k = -1;
        this.e = source;
        this.j = start;
        this.f = start;
        this.g = end;
        this.h = indent;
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
    public boolean f() {
        return e.readInt() != 0;
    }

    @Override
    public byte[] g() {
        // A length of -1, which r writes for null, reads back as null.
        int length = e.readInt();
        if (length < 0) return null;
        byte[] copy = new byte[length];
        e.readByteArray(copy);
        return copy;
    }

    @Override
    public CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    @Override
    public int j() {
        return e.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        return e.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String n() {
        return e.readString();
    }

    /**
     * Any open segment is closed before this one starts, so segments within one bundle never nest.
     */
    @Override
    public void p(int tag) {
        a();
        i = tag;
        // save the position of this tag for later refinement
        d.put(tag, e.dataPosition());
        e.writeInt(0);  // size is filled in when the segment is closed
        e.writeInt(tag);
    }

    /**
     * Back-patches the open segment's size, counted from its own size field, then returns to the
     * end so writing resumes there. A segment opened at 100 holding one int ends at 112 and stores
     * 12.
     */
    @Override
    public void a() {
        if (i >= 0) {
            int start = d.get(i);
            int end = e.dataPosition();
            e.setDataPosition(start);  // start of segment
            e.writeInt(end - start); // store its size
            e.setDataPosition(end);
        }
    }

    // Write ---------------------------------------------------

    @Override
    public void q(boolean value) {
        e.writeInt(value ? 1 : 0);
    }

    @Override
    public void r(byte[] value) {
        if (value != null) {
            e.writeInt(value.length);
            e.writeByteArray(value);
        } else {
            e.writeInt(-1);
        }
    }

    @Override
    public void s(CharSequence value) {
        TextUtils.writeToParcel(value, e, 0);
    }

    @Override
    public void t(int value) {
        e.writeInt(value);
    }

    @Override
    public void u(Parcelable value) {
        e.writeParcelable(value, 0);
    }

    @Override
    public void v(String value) {
        e.writeString(value);
    }


    //////////////////////////////////////////////////////////////////////
    // Use tags (metadata and positions) to navigate

    /**
     * Once positioned on a tag, create a child bundle.
     */
    @Override
    public a b() {
        // The child spans from the current position to the start of the next segment. Before any
        // segment has been scanned, j still equals f, and the child runs to this bundle's end. The
        // parent's a, b and c are passed on unchanged.
        return new b_2(
                e,
                e.dataPosition(),
                j == f ? g : j,
                h + "  ",
                a,
                b,
                c
        );
    }

    /**
     * Scan tags within this parcel, checking each tag.
     *
     * @return true if positioned on the given tag
     */
    @Override
    public boolean i(int tag) {
        // The initial k of -1 sorts before any non-negative tag, so the first pass always reads a
        // header. On a match the position is just past the tag, at the segment's values.
        while (j < g) {
            if (k == tag) {
                return true;
            } else if (String.valueOf(k).compareTo(String.valueOf(tag)) > 0) {
                return false;
            } else {
                // go to location where next size info is
                e.setDataPosition(j);
                j += e.readInt();
                k = e.readInt();
            }
        }
        // At the end of the window the result rests on the last tag read.
        return k == tag;
    }

}
