/*
 * Robolectric tests drive PuffTracker as a phone would and check both its screen and the
 * PuffsDbAdapter store behind it, which lives in the SQLite file PuffTracker.db. Each test assumes
 * it starts with no puffs stored. Some tests first seed, corrupt or downgrade that file through
 * the raw database() handle, and then launch the activity or open the adapter to see how it copes.
 * The launch and text helpers are package-visible so that Start can reuse them.
 */
package com.zalrator.pufftracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PuffTrackerTest {
    /**
     * The application context, so every database path resolves to the same per-app location that
     * the activity uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Launches the manifest's launcher activity as the phone would. */
    static PuffTracker launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent from the package manager means the test follows whatever
        // activity the manifest marks as launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not a PuffTracker.
        Class<? extends PuffTracker> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(PuffTracker.class);
        // setup() runs the activity through create, start and resume, so the layout and first
        // values are on screen before return.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static String text(PuffTracker activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PuffsDbAdapter store() {
        return new PuffsDbAdapter(context).open();
    }

    private SQLiteDatabase database() {
        // Opens the same file as the adapter but bypasses it, so tests can write rows or versions
        // the adapter would not.
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("PuffTracker.db"), null);
    }

    @Test
    public void startShowsNoDataAnd200Remaining() throws Exception {
        PuffTracker activity = launch();
        assertEquals("200", text(activity, R.id.TextViewRemainingValue));
        assertEquals(context.getString(R.string.noData), text(activity, R.id.TextViewPreviousValue));
        assertEquals(context.getString(R.string.Puff), text(activity, R.id.puffButton));
    }

    @Test
    public void puffsAreCountedDatedAndKeptAcrossLaunches() throws Exception {
        // Opening and closing the adapter first creates the puffs table, so the raw insert below
        // has somewhere to go.
        store().close();
        SQLiteDatabase db = database();
        // One pre-existing puff with date 1 plus two taps gives 3 rows, and 200 − 3 = 197
        // remaining.
        db.execSQL("insert into puffs(date) values (?)", new Object[] {1L});
        db.close();
        PuffTracker activity = launch();
        activity.findViewById(R.id.puffButton).performClick();
        activity.findViewById(R.id.puffButton).performClick();

        Cursor c = store().fetchPuffs();
        assertEquals(3, c.getCount());
        c.moveToLast();
        // The newest row's first column, formatted with a medium date and short time, is what the
        // Previous field must show.
        String latest = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(c.getLong(0)));
        assertEquals("197", text(activity, R.id.TextViewRemainingValue));
        assertEquals(latest, text(activity, R.id.TextViewPreviousValue));

        // A fresh launch on the same file must rebuild identical text, which shows that the values
        // come from the store and are not held in memory.
        PuffTracker again = launch();
        assertEquals("197", text(again, R.id.TextViewRemainingValue));
        assertEquals(latest, text(again, R.id.TextViewPreviousValue));
    }

    /** Opens the menu item "reset" and answers the dialog; returns the puffs left. */
    private int reset(int answer) throws Exception {
        PuffTracker activity = launch();
        activity.findViewById(R.id.puffButton).performClick();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("reset", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Idling the main looper lets the posted dialog actually show before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset Data", shadowOf(dialog).getTitle());
        assertEquals("Are you sure you want to delete all of your data?", shadowOf(dialog).getMessage());
        // The dialog must survive a back press, so only the two buttons can close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either answer finishes the activity, and the count then tells which branch ran: 1 tapped
        // puff kept, or 0.
        assertTrue(activity.isFinishing());
        return store().fetchPuffs().getCount();
    }

    @Test
    public void resetYesDeletesAllAndFinishes() throws Exception {
        assertEquals(0, reset(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void resetNoKeepsPuffsAndFinishes() throws Exception {
        assertEquals(1, reset(AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void unopenableDatabaseShowsBothAlertsAndTheLayout() throws Exception {
        // A directory at the database path means the file cannot be opened as SQLite, which forces
        // the error path.
        context.getDatabasePath("PuffTracker.db").mkdirs();
        PuffTracker activity = launch();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The open failure and the read failure each raise their own alert, yet the layout must
        // still inflate.
        assertEquals(2, shown.size());
        assertEquals("Error opening DB.", shadowOf((AlertDialog) shown.get(0)).getTitle());
        assertNotNull(shadowOf((AlertDialog) shown.get(0)).getMessage());
        assertEquals("Error opening or reading DB.", shadowOf((AlertDialog) shown.get(1)).getTitle());
        assertNotNull(activity.findViewById(R.id.puffButton));
    }

    @Test
    public void storeKeepsInsertionOrderResetsAndCloses() throws Exception {
        PuffsDbAdapter store = store();
        assertTrue(context.getDatabasePath("PuffTracker.db").exists());
        long first = store.recordPuff();
        // The pause keeps the two timestamps distinct, so the order check can tell the rows apart.
        Thread.sleep(5);
        long second = store.recordPuff();
        Cursor c = store.fetchPuffs();
        c.moveToFirst();
        assertEquals(first, c.getLong(c.getColumnIndexOrThrow(PuffsDbAdapter.KEY_PUFF_DATE)));
        c.moveToNext();
        assertEquals(second, c.getLong(0));

        store.resetPuffs();
        assertEquals(0, store.fetchPuffs().getCount());
        store.close();
        // Any use of the store after close must throw IllegalStateException, and reaching the next
        // line fails the test.
        try {
            store.fetchPuffs();
            throw new AssertionError("fetchPuffs after close");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void olderDatabaseIsDroppedOnOpen() {
        SQLiteDatabase old = database();
        old.execSQL("create table puffs(_id integer primary key autoincrement, date integer not null)");
        old.execSQL("insert into puffs(date) values (?)", new Object[] {1L});
        // A schema version below the adapter's makes opening treat the file as outdated, and the
        // seeded row must vanish.
        old.setVersion(1);
        old.close();
        assertEquals(0, store().fetchPuffs().getCount());
    }
}
