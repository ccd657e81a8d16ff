/*
 * Saves chat messages in the mensaje table of the shared database and reads them back as
 * MessageEntity objects. The constructor takes the connection from DatabaseHelper.getInstance and
 * compiles INSERT_SQL once. insert uses query to skip a message already stored for the same game
 * and online id, then binds that statement. fromCursor reads columns by position, so it needs a
 * cursor from query, whose projection follows COLUMNS order.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class MessageDao {
    public static final String[] COLUMNS = {"_id", "id_partida", "idReg_envia", "id_online", "idReg_recibe", "mensaje", "fecha",
            "mostrado"};

    public static final String CREATE_TABLE =
            "CREATE TABLE mensaje (" +
            COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMNS[1] + " REAL NOT NULL, " +
            COLUMNS[2] + " TEXT NOT NULL, " +
            COLUMNS[3] + " INTEGER NOT NULL, " +
            COLUMNS[4] + " TEXT NOT NULL, " +
            COLUMNS[5] + " TEXT NOT NULL, " +
            COLUMNS[6] + " INTEGER NOT NULL, " +
            COLUMNS[7] + " INTEGER NOT NULL);";

    public static final String INSERT_SQL =
            "INSERT INTO mensaje(" +
            COLUMNS[1] + "," +
            COLUMNS[2] + "," +
            COLUMNS[3] + "," +
            COLUMNS[4] + "," +
            COLUMNS[5] + "," +
            COLUMNS[6] + "," +
            COLUMNS[7] + ") VALUES (?,?,?,?,?,?,?)";

    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;

    public MessageDao(Context context) {
        database = DatabaseHelper.getInstance(context);
        insertStatement = database.compileStatement(INSERT_SQL);
    }

    /**
     * Returns DISTINCT rows with every column. orderBy and limit go into the SQL as given; for
     * example, "fecha DESC" with "1" returns the message with the highest stored date.
     */
    public Cursor query(String selection, String[] selectionArgs, String orderBy, String limit) {
        return database.query(true, "mensaje", new String[]{
                COLUMNS[0],
                COLUMNS[1],
                COLUMNS[2],
                COLUMNS[3],
                COLUMNS[4],
                COLUMNS[5],
                COLUMNS[6],
                COLUMNS[7]
        }, selection,
        selectionArgs,
        null,
        null,
        orderBy,
        limit);
    }

    /**
     * The duplicate key is the pair (id_partida, id_online), so the same online id under another
     * game is still inserted. Both values are passed as text and matched through the columns'
     * numeric affinity. Returns the new _id, also kept in obj.id, or 0 when the pair exists.
     * senderId, recipientId and message must be non-null for bindString.
     */
    public long insert(MessageEntity obj) {
        boolean insert = true;
        Cursor cursor = query(" " + COLUMNS[1] + " = ? AND " + COLUMNS[3] + " = ? ",
                new String[]{
                        String.valueOf(obj.matchId),
                        String.valueOf(obj.onlineId)
                },
                null,
                "1");
        if (cursor.moveToNext()) {
            insert = false;
        }
        cursor.close();
        if (insert) {
            insertStatement.bindDouble(1, obj.matchId);
            insertStatement.bindString(2, obj.senderId);
            insertStatement.bindLong(3, obj.onlineId);
            insertStatement.bindString(4, obj.recipientId);
            insertStatement.bindString(5, obj.message);
            insertStatement.bindLong(6, obj.fecha.getTime() / 1000);
            insertStatement.bindLong(7, obj.shown ? 1 : 0);

            obj.id = this.insertStatement.executeInsert();
            return obj.id;
        }
        return 0;
    }

    /**
     * Rewrites every column except _id for the row whose _id is obj.id. The Boolean shown is bound
     * as 1 or 0, which fromCursor reads back. Returns true whether or not a row matched.
     */
    public boolean update(MessageEntity obj) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], obj.matchId);
        values.put(COLUMNS[2], obj.senderId);
        values.put(COLUMNS[3], obj.onlineId);
        values.put(COLUMNS[4], obj.recipientId);
        values.put(COLUMNS[5], obj.message);
        values.put(COLUMNS[6], obj.fecha.getTime() / 1000);
        values.put(COLUMNS[7], obj.shown);

        String where = COLUMNS[0] + "=" + obj.id;
        database.update("mensaje", values, where, null);
        return true;
    }

    public static MessageEntity fromCursor(Cursor cursor) {
        MessageEntity lastMessage = new MessageEntity();
        lastMessage.id = cursor.getInt(0);
        lastMessage.matchId = cursor.getLong(1);
        lastMessage.senderId = cursor.getString(2);
        lastMessage.onlineId = cursor.getInt(3);
        lastMessage.recipientId = cursor.getString(4);
        lastMessage.message = cursor.getString(5);
        // La fecha se guarda en segundos
        lastMessage.fecha = new Date(cursor.getInt(6) * 1000L);
        // Any stored value other than 1 reads as not shown.
        lastMessage.shown = cursor.getInt(7) == 1;
        return lastMessage;
    }
}
