/*
 * Checks round trips through b_2 over one Parcel. Values written under numbered fields read back
 * after readField seeks to each field, and a null byte array reads back as null. A sub-parcel
 * opened under field 5 reads only what the child wrote there.
 */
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
        writer.setOutputField(1);
        writer.writeInt(42);
        writer.setOutputField(2);
        writer.writeString("hello");
        writer.setOutputField(3);
        writer.writeByteArray(new byte[] {1, 2, 3});
        writer.setOutputField(4);
        writer.writeByteArray(null);
        writer.setOutputField(5);
        b_2 child = (b_2) writer.createSubParcel();
        child.setOutputField(1);
        child.writeInt(7);
        child.closeField();
        writer.closeField();

        // Rewinds the shared parcel so that a new b_2 reads from the first byte the writer wrote.
        parcel.setDataPosition(0);
        b_2 reader = new b_2(parcel);
        assertTrue(reader.readField(1));
        assertEquals(42, reader.readInt());
        assertTrue(reader.readField(2));
        assertEquals("hello", reader.readString());
        assertTrue(reader.readField(3));
        assertArrayEquals(new byte[] {1, 2, 3}, reader.readByteArray());
        assertTrue(reader.readField(4));
        assertNull(reader.readByteArray());
        assertTrue(reader.readField(5));
        b_2 segment = (b_2) reader.createSubParcel();
        assertTrue(segment.readField(1));
        assertEquals(7, segment.readInt());
        // Field 2 exists in the outer segment, yet the child finds it absent; field 6 was never
        // written at all.
        assertFalse("the child reads its own segment only", segment.readField(2));
        assertFalse("a tag that is not there", reader.readField(6));
        parcel.recycle();
    }
}
