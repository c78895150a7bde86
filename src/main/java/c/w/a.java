package c.w;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A bundle of tagged segments: the reads, writes and tag navigation that {@link b_2} supplies on
 * a Parcel, with the method and class maps that every child bundle shares.
 */
public abstract class a {

    /** Read methods, by name. */
    public final ArrayMap<String, Method> a;
    /** Write methods, by name. */
    public final ArrayMap<String, Method> b;
    /** Classes, by name. */
    public final ArrayMap<String, Class> c;

    public a(ArrayMap<String, Method> readMethods,
             ArrayMap<String, Method> writeMethods,
             ArrayMap<String, Class> classes) {
        this.a = readMethods;
        this.b = writeMethods;
        this.c = classes;
    }

    /** Close the segment being written. */
    public abstract void a();

    /** Create a child bundle at the current position. */
    public abstract a b();

    public abstract boolean f();

    public abstract byte[] g();

    public abstract CharSequence h();

    /** Position on the given tag; true if it is there. */
    public abstract boolean i(int tag);

    public abstract int j();

    public abstract <T extends Parcelable> T l();

    public abstract String n();

    /** Start a segment with the given tag. */
    public abstract void p(int tag);

    public abstract void q(boolean value);

    public abstract void r(byte[] value);

    public abstract void s(CharSequence value);

    public abstract void t(int value);

    public abstract void u(Parcelable value);

    public abstract void v(String value);
}
