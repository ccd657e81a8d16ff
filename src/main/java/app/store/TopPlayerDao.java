/*
 * Defines the topplayers table of the shared database and reads its rows, in the order the caller
 * asks for, into Info objects. The constructor opens the connection through
 * DatabaseHelper.getInstance and compiles INSERT_SQL. fromCursor reads by position, so it depends
 * on queryOrderBy listing COLUMNS in array order.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class TopPlayerDao {
    public static final String[] COLUMNS = {"_id", "nombre", "regId", "victorias", "avatar", "esAmigo"};

    public static final String CREATE_TABLE =
            "CREATE TABLE topplayers (" +
            COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMNS[1] + " TEXT NOT NULL, " +
            COLUMNS[2] + " TEXT NOT NULL, " +
            COLUMNS[3] + " INTEGER NOT NULL, " +
            COLUMNS[4] + " INTEGER NOT NULL, " +
            COLUMNS[5] + " INTEGER NOT NULL DEFAULT 0);";

    /**
     * Matches the esAmigo definition in CREATE_TABLE, so tables upgraded by
     * DatabaseHelper.onUpgrade agree with new ones. Rows that already exist receive 0.
     */
    public static final String ALTER_ADD_ES_AMIGO =
            "ALTER TABLE topplayers ADD " +
            COLUMNS[5] + " INTEGER NOT NULL DEFAULT 0";

    public static final String INSERT_SQL =
            "INSERT INTO topplayers(" +
            COLUMNS[1] + "," +
            COLUMNS[2] + "," +
            COLUMNS[3] + "," +
            COLUMNS[4] + "," +
            COLUMNS[5] + ") VALUES (?,?,?,?,?)";

    public SQLiteDatabase database;
    public SQLiteStatement insertStatement;

    public TopPlayerDao(Context context) {
        database = DatabaseHelper.getInstance(context);
        insertStatement = database.compileStatement(INSERT_SQL);
    }

    public Cursor queryOrderBy(String orderBy) {
        return database.query(true, "topplayers", new String[]{
                COLUMNS[0],
                COLUMNS[1],
                COLUMNS[2],
                COLUMNS[3],
                COLUMNS[4],
                COLUMNS[5]
        }, null,
        null,
        null,
        null,
        orderBy,
        null);
    }

    /**
     * Maps nombre to label, regId to value, victorias to count and avatar to total. Any esAmigo
     * above 0 sets checked, while 0 and negative values leave it false. The cursor must already be
     * on a row.
     */
    public static Info fromCursor(Cursor cursor) {
        Info item = new Info();
        item.label = cursor.getString(1);
        item.value = cursor.getString(2);
        item.count = cursor.getInt(3);
        item.total = cursor.getInt(4);
        item.checked = cursor.getInt(5) > 0;
        return item;
    }
}
