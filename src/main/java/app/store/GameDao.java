/*
 * Persists games in the partida table of the shared database and rebuilds GameEntity objects from
 * its rows. The constructor takes the connection from DatabaseHelper.getInstance and compiles
 * INSERT_SQL once. insert checks for an existing id_online through query before binding and
 * running it, while update rewrites every column by _id. Each COL_ constant serves at once as an
 * index into COLUMNS, a cursor position in fromCursor and a bind index in insert. This works
 * because the projections list COLUMNS in order and INSERT_SQL starts at COLUMNS[1].
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class GameDao {
    /**
     * Order here fixes both cursor and bind positions. A new column therefore has to go at the end
     * and be added to CREATE_TABLE, INSERT_SQL, both projections, insert, update and fromCursor.
     */
    public static final String[] COLUMNS = {"_id", "id_online", "id_adversario", "adversario", "avatar", "estadopartida", "fecha",
            "turnousuario", "comenzada", "estado_final", "estadoanterior", "limiteTiempo"};
    public static final int COL_ID = 0;
    public static final int COL_ID_ONLINE = 1;
    public static final int COL_ADVERSARIO = 3;
    public static final int COL_ESTADO_PARTIDA = 5;
    public static final int COL_TURNO_USUARIO = 7;
    public static final int COL_COMENZADA = 8;
    public static final int COL_ESTADO_FINAL = 9;
    public static final int COL_ESTADO_ANTERIOR = 10;

    /**
     * The last two columns use the same definitions as ADD_ESTADO_ANTERIOR and ADD_LIMITE_TIEMPO.
     * That way a new table and one upgraded by DatabaseHelper.onUpgrade from version 3 or lower
     * end with the same columns.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE partida (" +
            COLUMNS[COL_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMNS[COL_ID_ONLINE] + " REAL NOT NULL, " +
            COLUMNS[2] + " TEXT NOT NULL, " +
            COLUMNS[COL_ADVERSARIO] + " TEXT NOT NULL, " +
            COLUMNS[4] + " INTEGER NOT NULL, " +
            COLUMNS[COL_ESTADO_PARTIDA] + " TEXT NOT NULL, " +
            COLUMNS[6] + " INTEGER NOT NULL, " +
            COLUMNS[COL_TURNO_USUARIO] + " INTEGER NOT NULL, " +
            COLUMNS[COL_COMENZADA] + " INTEGER NOT NULL, " +
            COLUMNS[COL_ESTADO_FINAL] + " INTEGER NOT NULL, " +
            COLUMNS[COL_ESTADO_ANTERIOR] + " TEXT NOT NULL DEFAULT '', " +
            COLUMNS[11] + " INTEGER NOT NULL DEFAULT 0);";

    /**
     * SQLite requires a non-null default when ALTER TABLE ADD declares a column NOT NULL, which is
     * why both added columns have one. Rows that already exist receive '' and 0.
     */
    public static final String ADD_ESTADO_ANTERIOR =
            "ALTER TABLE partida ADD " +
            COLUMNS[COL_ESTADO_ANTERIOR] + " TEXT NOT NULL DEFAULT ''";

    public static final String ADD_LIMITE_TIEMPO =
            "ALTER TABLE partida ADD " +
            COLUMNS[11] + " INTEGER NOT NULL DEFAULT 0";

    /**
     * With _id left out, placeholder k is COLUMNS[k]. For example, placeholder 3 is adversario,
     * which lets insert pass COL_ADVERSARIO as its bind index.
     */
    public static final String INSERT_SQL =
            "INSERT INTO partida(" +
            COLUMNS[COL_ID_ONLINE] + "," +
            COLUMNS[2] + "," +
            COLUMNS[COL_ADVERSARIO] + "," +
            COLUMNS[4] + "," +
            COLUMNS[COL_ESTADO_PARTIDA] + "," +
            COLUMNS[6] + "," +
            COLUMNS[COL_TURNO_USUARIO] + "," +
            COLUMNS[COL_COMENZADA] + "," +
            COLUMNS[COL_ESTADO_FINAL] + "," +
            COLUMNS[COL_ESTADO_ANTERIOR] + "," +
            COLUMNS[11] + ") VALUES (?,?,?,?,?,?,?,?,?,?,?)";

    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;

    public GameDao(Context context) {
        database = DatabaseHelper.getInstance(context);
        insertStatement = database.compileStatement(INSERT_SQL);
    }

    public Cursor query(String selection, String[] selectionArgs, String limit) {
        return database.query(true, "partida", new String[]{
                COLUMNS[COL_ID],
                COLUMNS[COL_ID_ONLINE],
                COLUMNS[2],
                COLUMNS[COL_ADVERSARIO],
                COLUMNS[4],
                COLUMNS[COL_ESTADO_PARTIDA],
                COLUMNS[6],
                COLUMNS[COL_TURNO_USUARIO],
                COLUMNS[COL_COMENZADA],
                COLUMNS[COL_ESTADO_FINAL],
                COLUMNS[COL_ESTADO_ANTERIOR],
                COLUMNS[11]
        }, selection,
        selectionArgs,
        null,
        null,
        null,
        limit);
    }

    public Cursor queryOrderBy(String orderBy) {
        return database.query(true, "partida", new String[]{
                COLUMNS[COL_ID],
                COLUMNS[COL_ID_ONLINE],
                COLUMNS[2],
                COLUMNS[COL_ADVERSARIO],
                COLUMNS[4],
                COLUMNS[COL_ESTADO_PARTIDA],
                COLUMNS[6],
                COLUMNS[COL_TURNO_USUARIO],
                COLUMNS[COL_COMENZADA],
                COLUMNS[COL_ESTADO_FINAL],
                COLUMNS[COL_ESTADO_ANTERIOR],
                COLUMNS[11]
        }, null,
        null,
        null,
        null,
        orderBy,
        null);
    }

    /**
     * Returns the new _id, also stored in obj.id, or 0 without writing when a game with the same
     * id_online exists. The id is passed as text, for example "42". SQLite applies the REAL
     * column's numeric affinity to it, so it matches a stored 42.0. idAdversario, opponentName,
     * state and previousState must be non-null, because bindString rejects null.
     */
    public long insert(GameEntity obj) {
        boolean insert = true;
        Cursor cursor = query(" " + COLUMNS[COL_ID_ONLINE] + " = ? ",
                new String[]{
                        String.valueOf(obj.idOnline)
                },
                "1");
        if (cursor.moveToNext()) {
            insert = false;
        }
        cursor.close();
        if (insert) {
            insertStatement.bindDouble(1, obj.idOnline);
            insertStatement.bindString(2, obj.idAdversario);
            insertStatement.bindString(COL_ADVERSARIO, obj.opponentName);
            insertStatement.bindLong(4, obj.avatar);
            insertStatement.bindString(COL_ESTADO_PARTIDA, obj.state);
            insertStatement.bindLong(6, obj.fecha.getTime() / 1000);
            // Booleans are stored as 1 or 0, and fromCursor treats only 1 as true.
            insertStatement.bindLong(COL_TURNO_USUARIO, obj.userTurn ? 1 : 0L);
            insertStatement.bindLong(COL_COMENZADA, obj.started ? 1 : 0L);
            insertStatement.bindLong(COL_ESTADO_FINAL, obj.finalState);
            insertStatement.bindString(COL_ESTADO_ANTERIOR, obj.previousState);
            insertStatement.bindLong(11, obj.timeLimit);

            obj.id = this.insertStatement.executeInsert();
            return obj.id;
        }
        return 0;
    }

    /**
     * Writes every column except _id, including fecha, to the row whose _id is obj.id. No row
     * matches while id is still 0. Android binds the Boolean values as 1 or 0, the same as insert.
     * The method returns true whatever update reports.
     */
    public boolean update(GameEntity obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[COL_ID_ONLINE], obj.idOnline);
        values.put(COLUMNS[2], obj.idAdversario);
        values.put(COLUMNS[COL_ADVERSARIO], obj.opponentName);
        values.put(COLUMNS[4], obj.avatar);
        values.put(COLUMNS[COL_ESTADO_PARTIDA], obj.state);
        values.put(COLUMNS[6], obj.fecha.getTime() / 1000);
        values.put(COLUMNS[COL_TURNO_USUARIO], obj.userTurn);
        values.put(COLUMNS[COL_COMENZADA], obj.started);
        values.put(COLUMNS[COL_ESTADO_FINAL], obj.finalState);
        values.put(COLUMNS[COL_ESTADO_ANTERIOR], obj.previousState);
        values.put(COLUMNS[11], obj.timeLimit);

        String where = COLUMNS[COL_ID] + "=" + obj.id;
        database.update("partida", values, where, null);
        return true;
    }

    public int delete(GameEntity obj) {
        String where = COLUMNS[COL_ID] + "=" + obj.id;
        return database.delete("partida", where, null);
    }

    /**
     * Reads by position, so the cursor must come from query or queryOrderBy and already sit on a
     * row. The 1000L factor keeps the conversion in long arithmetic: 1,700,000,000 s becomes
     * 1,700,000,000,000 ms instead of an overflowed int.
     */
    public static GameEntity fromCursor(Cursor cursor) {
        GameEntity lastGame = new GameEntity();
        lastGame.id = cursor.getInt(COL_ID);
        lastGame.idOnline = cursor.getLong(COL_ID_ONLINE);
        lastGame.idAdversario = cursor.getString(2);
        lastGame.opponentName = cursor.getString(COL_ADVERSARIO);
        lastGame.avatar = cursor.getInt(4);
        lastGame.state = cursor.getString(COL_ESTADO_PARTIDA);
        lastGame.fecha = new Date(cursor.getInt(6) * 1000L);
        lastGame.userTurn = cursor.getInt(COL_TURNO_USUARIO) == 1;
        lastGame.started = cursor.getInt(COL_COMENZADA) == 1;
        lastGame.finalState = cursor.getInt(COL_ESTADO_FINAL);
        lastGame.previousState = cursor.getString(COL_ESTADO_ANTERIOR);
        lastGame.timeLimit = cursor.getInt(11);
        return lastGame;
    }
}
