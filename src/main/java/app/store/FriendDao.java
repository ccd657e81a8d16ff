/*
 * Stores friend records in the amigos table of the shared SQLite database and turns rows back into
 * FriendEntity objects. The constructor takes the single connection from
 * DatabaseHelper.getInstance and compiles INSERT_SQL once. insert first calls query to look for an
 * existing regId, and only then binds and runs that statement. Dates are written as whole seconds.
 * fromCursor reads columns by position, so it needs a cursor from query or queryOrderBy, whose
 * projections list COLUMNS in array order.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class FriendDao {
    /**
     * Array positions double as cursor column indexes in fromCursor, so reordering entries shifts
     * every read. _id at position 0 is filled by SQLite and never bound.
     */
    public static final String[] COLUMNS = {"_id", "id_online", "nombre", "regId", "puntuacion", "avatar", "fecha", "ultimocontacto", "estado"};

    public static final String CREATE_TABLE =
            "CREATE TABLE amigos (" +
            COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMNS[1] + " REAL NOT NULL, " +
            COLUMNS[2] + " TEXT NOT NULL, " +
            COLUMNS[3] + " TEXT NOT NULL, " +
            COLUMNS[4] + " INTEGER NOT NULL, " +
            COLUMNS[5] + " INTEGER NOT NULL, " +
            COLUMNS[6] + " INTEGER NOT NULL, " +
            COLUMNS[7] + " INTEGER NOT NULL, " +
            COLUMNS[8] + " INTEGER NOT NULL);";

    public static final String INSERT_SQL =
            "INSERT INTO amigos(" +
            COLUMNS[1] + "," +
            COLUMNS[2] + "," +
            COLUMNS[3] + "," +
            COLUMNS[4] + "," + // puntuacion
            COLUMNS[5] + "," + // avatar
            COLUMNS[6] + "," + // fecha
            COLUMNS[7] + "," + // ultimocontacto
            COLUMNS[8] + ") VALUES (?,?,?,?,?,?,?,?)";

    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;

    public FriendDao(Context context) {
        database = DatabaseHelper.getInstance(context);
        insertStatement = database.compileStatement(INSERT_SQL);
    }

    /**
     * Returns DISTINCT rows with every column, in COLUMNS order, and asks for no ordering.
     * selection uses ? placeholders filled from selectionArgs, and limit is a row-count string
     * such as "1".
     */
    public Cursor query(String selection, String[] selectionArgs, String groupBy, String limit) {
        return database.query(true, "amigos", new String[]{
                COLUMNS[0],
                COLUMNS[1],
                COLUMNS[2],
                COLUMNS[3],
                COLUMNS[4],
                COLUMNS[5],
                COLUMNS[6],
                COLUMNS[7],
                COLUMNS[8]
        }, selection,
        selectionArgs,
        null,
        null,
        null,
        limit);
    }

    /**
     * Reads the whole table. orderBy goes into the SQL as given, for example "puntuacion DESC", or
     * null for no ordering.
     */
    public Cursor queryOrderBy(String orderBy) {
        return database.query(true, "amigos", new String[]{
                COLUMNS[0],
                COLUMNS[1],
                COLUMNS[2],
                COLUMNS[3],
                COLUMNS[4],
                COLUMNS[5],
                COLUMNS[6],
                COLUMNS[7],
                COLUMNS[8]
        }, null,
        null,
        null,
        null,
        orderBy,
        null);
    }

    /**
     * Returns the new row id and also stores it in obj.id. It returns 0 without writing when a row
     * with the same regId exists, so inserting one friend twice leaves a single row. nombre and
     * regId must be non-null, because SQLiteStatement.bindString rejects null.
     */
    public long insert(FriendEntity obj) {
        boolean insert = true;
        Cursor cursor = query(" " + COLUMNS[3] + " = ? ",
                new String[]{
                        String.valueOf(obj.regId)
                },
                null,
                "1");
        if (cursor.moveToNext()) {
            insert = false;
        }
        cursor.close();
        if (insert) {
            this.insertStatement.bindDouble(1, obj.idOnline);
            this.insertStatement.bindString(2, obj.nombre);
            this.insertStatement.bindString(3, obj.regId);
            this.insertStatement.bindLong(4, obj.puntuacion);
            this.insertStatement.bindLong(5, obj.avatar);
            // Milliseconds are divided by 1000 and truncated, so 1,500,000,000,999 ms is stored as
            // 1,500,000,000 s.
            this.insertStatement.bindLong(6, obj.fecha.getTime() / 1000);
            this.insertStatement.bindLong(7, obj.ultimoContacto.getTime() / 1000);
            this.insertStatement.bindLong(8, obj.estado);

            obj.id = this.insertStatement.executeInsert();
            return obj.id;
        }
        return 0;
    }

    /**
     * Rewrites the row whose _id equals obj.id. fecha is not among the values, so the date written
     * by insert is kept. An entity whose id is still 0 matches no row, since AUTOINCREMENT ids
     * start at 1. The method returns true in every case.
     */
    public boolean update(FriendEntity obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], obj.idOnline);
        values.put(COLUMNS[2], obj.nombre);
        values.put(COLUMNS[3], obj.regId);
        values.put(COLUMNS[4], obj.puntuacion);
        values.put(COLUMNS[5], obj.avatar);
        values.put(COLUMNS[7], obj.ultimoContacto.getTime()/1000);
        values.put(COLUMNS[8], obj.estado);

        String where = COLUMNS[0] + "=" + obj.id;
        database.update("amigos", values, where, null);
        return true;
    }

    public int delete(FriendEntity obj) {
        String where = COLUMNS[0] + "=" + obj.id;
        return database.delete("amigos", where, null);
    }

    public static FriendEntity fromCursor(Cursor cursor) {
        FriendEntity friend = new FriendEntity();
        friend.id = cursor.getInt(0);
        friend.idOnline = cursor.getLong(1);
        friend.nombre = cursor.getString(2);
        friend.regId = cursor.getString(3);
        friend.puntuacion = cursor.getInt(4);
        friend.avatar = cursor.getInt(5);
        // The 1000L factor makes the product a long. With an int factor, any value above 2,147,483
        // seconds would overflow before reaching Date.
        friend.fecha = new Date(cursor.getInt(6) * 1000L);
        friend.ultimoContacto = new Date(cursor.getInt(7) * 1000L);
        friend.estado = cursor.getInt(8);
        return friend;
    }
}
