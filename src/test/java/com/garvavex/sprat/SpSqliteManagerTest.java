/*
 * Tests the SQLite manager through cursor keys, which each hold their own query cursor and can
 * share one transaction on the app's database. A key is taken from getNewCursorKey__N and passed
 * to every later call until closeCursor__N. Failing statements, missing tables and closed keys
 * come back as false or an empty string instead of throwing. When two keys begin a transaction, it
 * only ends once the last of them commits.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpSqliteManagerTest {

    private SpSqliteManager db;

    @Before
    public void start() {
        // The manager comes from the activity, so it works on the app's own database.
        db = Robolectric.buildActivity(A.class).setup().get().sqliteManager;
    }

    @Test
    public void queriesTheAppsDatabaseThroughCursorKeys() {
        // Each key gets its own cursor, so queries on one key do not disturb another.
        int key = db.getNewCursorKey__N();
        assertTrue(db.executeUpdate__N(key, "create table team (name text, founded integer)"));
        assertTrue(db.executeUpdate__N(key, "insert into team values ('Kartal', 1903), ('Martı', null)"));
        assertTrue(db.tableExists__N(key, "team"));

        assertTrue(db.executeQuery__N(key, "select * from team order by founded desc"));
        assertEquals(2, db.getColumnCount__N(key));
        assertTrue(db.next__N(key));
        assertEquals("Kartal", db.getColumn__N(key, "name"));
        // Columns can be read by name or by zero-based index; index 1 is the year.
        assertEquals(1903, db.getIntegerForColumnIndex__N(key, 1));
        assertTrue(db.next__N(key));
        assertEquals("Martı", db.getColumn__N(key, 0));
        // A null value is read as an empty string.
        assertEquals("", db.getColumn__N(key, "founded"));
        assertFalse(db.next__N(key));
        db.closeCursor__N(key);
    }

    @Test
    public void mistakesAreReportedAsFalseOrEmpty() {
        int key = db.getNewCursorKey__N();
        assertFalse(db.tableExists__N(key, "missing"));
        assertFalse(db.executeUpdate__N(key, "insert into missing values (1)"));
        assertFalse(db.executeQuery__N(key, "select * from missing"));
        // A failed query leaves no cursor, so next__N is false and reads give "".
        assertFalse(db.next__N(key));
        assertEquals("", db.getColumn__N(key, "name"));

        // After closing, the key is no longer usable: updates and transaction calls on it return
        // false.
        db.closeCursor__N(key);
        assertFalse(db.executeUpdate__N(key, "create table t (a)"));
        assertFalse(db.beginTransaction__N(key));
        assertFalse(db.commitTransaction__N(key));
    }

    @Test
    public void aSharedTransactionEndsWithTheLastKeyToCommit() {
        SQLiteDatabase database = ReflectionHelpers.getField(db, "database");
        int first = db.getNewCursorKey__N(), second = db.getNewCursorKey__N();
        assertTrue(db.beginTransaction__N(first));
        assertTrue(db.beginTransaction__N(second));
        db.executeUpdate__N(first, "create table t (a)");
        assertTrue(db.commitTransaction__N(first));
        // The first commit leaves the transaction open because the second key has not committed
        // yet.
        assertTrue(database.inTransaction());
        assertTrue(db.commitTransaction__N(second));
        assertFalse(database.inTransaction());
        // The table made inside the shared transaction is there once it has ended.
        assertTrue(db.tableExists__N(first, "t"));
    }
}
