/*
 * Creates and upgrades the SQLite database "telralio". onCreate builds the games, conf and params
 * tables, seeds conf with three player names and the preferred deck, and seeds params with
 * noAdsVersion set to false. onUpgrade drops and recreates games and conf with the same seed rows,
 * so saved games and any changed conf values, including a gameLevel row, are lost. No seed row
 * holds gameLevel, so the game screen falls back to LevelEsperto.
 */
package app.telralio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "telralio" database with the games, conf and params tables.
 */
public class TelralioDbHelper extends SQLiteOpenHelper {

    
    // If you change the database schema, you must increment the database version.
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "telralio";
    
    public TelralioDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE games (progress_number INT NOT NULL, game_status TEXT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE TABLE conf (param TEXT NOT NULL, value TEXT NOT NULL)";
        db.execSQL(sql);
        
        sql = "insert into conf values ('brother', 'Frank')";
        db.execSQL(sql);

        sql = "insert into conf values ('opponentest', 'Einstein')";
        db.execSQL(sql);

        sql = "insert into conf values ('opponentovest', 'Tazio')";
        db.execSQL(sql);

        sql = "insert into conf values ('mazzopreferito', 'Napoletane')";
        db.execSQL(sql);
        
        // SQLite accepts the backtick quoting of names.
        sql = "CREATE TABLE IF NOT EXISTS `params` (`name` varchar(50) NOT NULL,`value` varchar(50) NOT NULL)";
		db.execSQL(sql);
		
		sql = "insert into params values ('noAdsVersion', 'false')";
		db.execSQL(sql);
		
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Dropping conf also removes any gameLevel row written after creation.
    	String sql = "DROP TABLE IF EXISTS games";
        db.execSQL(sql);
        
        sql = "DROP TABLE IF EXISTS conf";
        db.execSQL(sql);

        sql = "CREATE TABLE games (progress_number INT NOT NULL, game_status TEXT NOT NULL)";
        db.execSQL(sql);

        sql = "CREATE TABLE conf (param TEXT NOT NULL, value TEXT NOT NULL)";
        db.execSQL(sql);
        
        sql = "insert into conf values ('brother', 'Frank')";
        db.execSQL(sql);

        sql = "insert into conf values ('opponentest', 'Einstein')";
        db.execSQL(sql);

        sql = "insert into conf values ('opponentovest', 'Tazio')";
        db.execSQL(sql);

        sql = "insert into conf values ('mazzopreferito', 'Napoletane')";
        db.execSQL(sql);
        
        // params is neither dropped nor reseeded: an existing table keeps its rows, and one
        // created here starts without a noAdsVersion row.
        sql = "CREATE TABLE IF NOT EXISTS `params` (`name` varchar(50) NOT NULL,`value` varchar(50) NOT NULL)";
        db.execSQL(sql);
    }
}
