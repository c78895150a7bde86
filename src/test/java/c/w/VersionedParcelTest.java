package c.w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {
    @Test
    public void segmentsWrittenWithTagsReadBackByTagAndAChildReadsItsSegment() {
        Parcel parcel = Parcel.obtain();
        b_2 writer = new b_2(parcel);
        writer.p(1);
        writer.t(42);
        writer.p(2);
        writer.v("hello");
        writer.p(3);
        writer.r(new byte[] {1, 2, 3});
        writer.p(4);
        writer.r(null);
        writer.p(5);
        a child = writer.b();
        child.p(1);
        child.t(7);
        child.a();
        writer.a();

        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertTrue(reader.i(1));
        assertEquals(42, reader.j());
        assertTrue(reader.i(2));
        assertEquals("hello", reader.n());
        assertTrue(reader.i(3));
        assertArrayEquals(new byte[] {1, 2, 3}, reader.g());
        assertTrue(reader.i(4));
        assertNull(reader.g());
        assertTrue(reader.i(5));
        a segment = reader.b();
        assertTrue(segment.i(1));
        assertEquals(7, segment.j());
        assertFalse("the child reads its own segment only", segment.i(2));
        assertFalse("a tag that is not there", reader.i(6));
        parcel.recycle();
    }
}
