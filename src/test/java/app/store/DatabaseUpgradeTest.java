/*
 * Builds oware.db as an older version left it, sets its user version, then opens it through the
 * DAOs so DatabaseHelper upgrades it, and checks the mapping of final states, the kept rows and
 * the new table and columns.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** An app update finds oware.db as version 1, 2 or 3 held it and brings it to version 4. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before and after each test: closing and clearing the shared static connection makes the
     * next DAO open the file just written by oldDatabase, so the upgrade runs on it.
     */
    @Before
    @After
    public void dropSharedConnection() {
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
        }
        DatabaseHelper.database = null;
    }

    /** The tables before version 4: no amigos, no estadoanterior/limiteTiempo, no esAmigo. */
    private void oldDatabase(int version, int... finalStates) {
        File file = context.getDatabasePath("oware.db");
        // The databases directory may not exist yet, so it is made before the file is opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE topplayers (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT NOT NULL, "
                + "regId TEXT NOT NULL, victorias INTEGER NOT NULL, avatar INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE mensaje (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_partida REAL NOT NULL, "
                + "idReg_envia TEXT NOT NULL, id_online INTEGER NOT NULL, idReg_recibe TEXT NOT NULL, "
                + "mensaje TEXT NOT NULL, fecha INTEGER NOT NULL, mostrado INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE partida (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_online REAL NOT NULL, "
                + "id_adversario TEXT NOT NULL, adversario TEXT NOT NULL, avatar INTEGER NOT NULL, "
                + "estadopartida TEXT NOT NULL, fecha INTEGER NOT NULL, turnousuario INTEGER NOT NULL, "
                + "comenzada INTEGER NOT NULL, estado_final INTEGER NOT NULL)");
        // One partida row per given final state, with id_online 1, 2 and so on in order, so
        // finalStates reads them back in the same order.
        for (int i = 0; i < finalStates.length; i++) {
            db.execSQL("INSERT INTO partida(id_online, id_adversario, adversario, avatar, estadopartida, fecha, "
                    + "turnousuario, comenzada, estado_final) VALUES (?,?,?,?,?,?,?,?,?)",
                    new Object[]{i + 1, "reg" + i, "Ana", 7, "0_1_2_3_4_5_6@6_5_4_3_2_1_0", 90, 1, 1, finalStates[i]});
        }
        db.execSQL("INSERT INTO topplayers(nombre, regId, victorias, avatar) VALUES (?,?,?,?)",
                new Object[]{"Luis", "regL", 1500, 12});
        // The user version tells the helper which upgrade steps the file still needs.
        db.setVersion(version);
        db.close();
    }

    private List<Integer> finalStates() {
        List<Integer> states = new ArrayList<>();
        // Reading through GameDao opens the database, so the first call runs the upgrade.
        Cursor cursor = new GameDao(context).queryOrderBy("id_online");
        while (cursor.moveToNext()) {
            states.add(GameDao.fromCursor(cursor).finalState);
        }
        cursor.close();
        return states;
    }

    @Test
    public void fromVersion1OnlyTheNegativeAndZeroStatesAreMapped() {
        oldDatabase(1, 2, 3, -2, -1, 0, 7);
        // From version 1: -2 becomes 3, -1 becomes 2 and 0 becomes 4, while 2, 3 and 7 are kept.
        assertEquals(Arrays.asList(2, 3, 3, 2, 4, 7), finalStates());
    }

    @Test
    public void fromVersion2TwoAndThreeSwapThenTheOldStatesAreMapped() {
        oldDatabase(2, 2, 3, -2, -1, 0, 7);
        // From version 2, 2 and 3 swap first and only then are -2, -1 and 0 mapped; mapping first
        // would have turned -2 into 3 and then into 2.
        assertEquals(Arrays.asList(3, 2, 3, 2, 4, 7), finalStates());
    }

    @Test
    public void fromVersion3RowsStayAndTheFriendsTableAndNewColumnsWork() {
        oldDatabase(3, 2, 3);
        // From version 3 no state changes.
        assertEquals(Arrays.asList(2, 3), finalStates());

        GameDao games = new GameDao(context);
        Cursor cursor = games.query(" id_online = ? ", new String[]{"1"}, "1");
        assertTrue(cursor.moveToNext());
        GameEntity old = GameDao.fromCursor(cursor);
        cursor.close();
        assertEquals("Ana", old.opponentName);
        assertEquals("0_1_2_3_4_5_6@6_5_4_3_2_1_0", old.state);
        assertEquals(90000L, old.fecha.getTime());
        assertTrue(old.userTurn);
        // The columns added by the upgrade read back as an empty string and 0 on an old row.
        assertEquals("", old.previousState);
        assertEquals(0, old.timeLimit);
        old.previousState = old.state;
        old.timeLimit = 2;
        // Writing both new columns and reading them back shows they exist in the upgraded table.
        games.update(old);
        cursor = games.query(" id_online = ? ", new String[]{"1"}, "1");
        cursor.moveToNext();
        assertEquals(old.state, GameDao.fromCursor(cursor).previousState);
        assertEquals(2, GameDao.fromCursor(cursor).timeLimit);
        cursor.close();

        TopPlayerDao topPlayers = new TopPlayerDao(context);
        // The fifth bound value goes into the column added in version 4; 1 reads back as checked,
        // while Luis, inserted before it existed, reads false.
        topPlayers.insertStatement.bindString(1, "Eva");
        topPlayers.insertStatement.bindString(2, "regE");
        topPlayers.insertStatement.bindLong(3, 1400);
        topPlayers.insertStatement.bindLong(4, 3);
        topPlayers.insertStatement.bindLong(5, 1);
        topPlayers.insertStatement.executeInsert();
        // Ordered by victorias, Luis at 1500 comes before Eva at 1400.
        cursor = topPlayers.queryOrderBy("victorias DESC");
        cursor.moveToNext();
        Info luis = TopPlayerDao.fromCursor(cursor);
        cursor.moveToNext();
        Info eva = TopPlayerDao.fromCursor(cursor);
        cursor.close();
        assertEquals("Luis", luis.label);
        assertEquals(1500, luis.count);
        assertFalse(luis.checked);
        assertTrue(eva.checked);

        FriendDao friends = new FriendDao(context);
        FriendEntity friend = new FriendEntity();
        friend.idOnline = 5;
        friend.nombre = "Eva";
        friend.regId = "regE";
        friend.fecha = new Date(60000);
        friend.estado = FriendEntity.FriendStatus.EST_AMIGO.value;
        // The amigos table was absent in version 3, so a positive row id shows the upgrade created
        // it.
        assertTrue(friends.insert(friend) > 0);
        cursor = friends.queryOrderBy("nombre ASC");
        assertTrue(cursor.moveToNext());
        FriendEntity read = FriendDao.fromCursor(cursor);
        cursor.close();
        assertEquals("regE", read.regId);
        assertEquals(60000L, read.fecha.getTime());
        assertEquals(FriendEntity.FriendStatus.EST_AMIGO, FriendEntity.FriendStatus.fromValue(read.estado));
    }
}
