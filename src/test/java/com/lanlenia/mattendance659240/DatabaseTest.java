/*
 * Exercises Database's offline queue on Robolectric's SQLite. Two location rows and one mark row
 * are written, then read back through cursors. The location rows are then deleted while the mark
 * row stays.
 */
package com.lanlenia.mattendance659240;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void storesReadsAndDeletesOfflineLocationsAndMarks() {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.insertLocation("12.97,77.60", "09:00");
        db.insertLocation("12.98,77.61", "09:10");
        db.inserMark("https://ws.portal-two.example/BS_REST/MT?ptype=IN", "09:11");

        Cursor locations = db.getOfflineLocations();
        assertEquals(2, locations.getCount());
        locations.moveToFirst();
        assertEquals("12.97,77.60", locations.getString(locations.getColumnIndex("location")));
        locations.close();
        // numberOfRows counts the rows of the named table, giving 2 here.
        assertEquals(2, db.numberOfRows("location"));

        Cursor marks = db.getData("mark");
        marks.moveToFirst();
        assertEquals("https://ws.portal-two.example/BS_REST/MT?ptype=IN", marks.getString(marks.getColumnIndex("uri")));
        marks.close();

        // deleteLocations is expected to return 2, the count of location rows inserted. The mark
        // table is left with its single row.
        assertEquals(Integer.valueOf(2), db.deleteLocations());
        assertEquals(0, db.numberOfRows("location"));
        assertEquals(1, db.numberOfRows("mark"));
        db.close();
    }
}
