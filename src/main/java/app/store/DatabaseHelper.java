package app.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "oware.db";
    private static final int DB_VERSION = 4; // Cambiando la versión se ejecuta el método onUpgrade

    public static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * One connection is shared by all DAOs. The application context keeps it from holding on to an
     * activity.
     */
    public static SQLiteDatabase getInstance(Context context) {
        if (database == null) {
            DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
            try {
                database = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                database = dbHelper.getReadableDatabase();
            }
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TopPlayerDao.CREATE_TABLE);
        db.execSQL(FriendDao.CREATE_TABLE);
        db.execSQL(MessageDao.CREATE_TABLE);
        db.execSQL(GameDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Swaps the values 2 and 3 through the spare value 20: first 2→20, then 3→2, then 20→3.
        // Without the middle step, both groups would end up with the same value.
        if (oldVersion == 2) {
            // Cambio en las constantes de los estados 2 y 3 (se intercambian)
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='20' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='2'");
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='2' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='3'");
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='3' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='20'");
        }
        // This runs after the swap, so the 2 and 3 written here are not swapped again. A database
        // from version 1 skips the swap and gets only this remap.
        if (oldVersion <= 2) {
            // Se adaptan los nuevos estados de las partidas
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='3' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='-2'");
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='2' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='-1'");
            db.execSQL("UPDATE partida SET " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='4' WHERE " + GameDao.COLUMNS[GameDao.COL_ESTADO_FINAL] + "='0'");
        }
        // onCreate already builds the current schema, so these statements run only when an older
        // database is brought to version 4.
        if (oldVersion <= 3 && newVersion == 4) {
            // Tabla de Amigos
            db.execSQL(FriendDao.CREATE_TABLE);
            // Nueva columna Estado Anterior de Partida
            db.execSQL(GameDao.ADD_ESTADO_ANTERIOR);
            // Nueva columna Límite de Tiempo de Partida
            db.execSQL(GameDao.ADD_LIMITE_TIEMPO);
            // Se añade un nuevo campo a los Top Players que indica si es amigo
            db.execSQL(TopPlayerDao.ALTER_ADD_ES_AMIGO);
        }
    }
}
