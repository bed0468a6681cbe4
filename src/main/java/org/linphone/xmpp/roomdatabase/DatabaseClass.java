/*
 * Keeps one shared Room database, stored in a file named "DATABASE", and defines the version 1 to
 * 2 step that adds the read_message table. Callers get it only through getInstance, which builds
 * it on first use.
 */
package org.linphone.xmpp.roomdatabase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.linphone.xmpp.roomdatabase.dao.RoomDao;

public abstract class DatabaseClass extends RoomDatabase {
    private static volatile DatabaseClass instance;
    static final Migration migration1To2 = new Migration(1,2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE `read_message` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `father_Jid` TEXT, `ts` INTEGER)");
        }
    };
    public abstract RoomDao roomDao();

    public static DatabaseClass getInstance(Context context){
        if (instance == null){
            synchronized (DatabaseClass.class){
                // Checking a second time under the class lock means two threads that both saw null
                // still build only one database.
                if (instance == null) {
                    instance= Room.databaseBuilder(context,DatabaseClass.class,"DATABASE")
                            .allowMainThreadQueries()
                            .addMigrations(migration1To2)
                            .build();
                }
            }
        }
        return instance;
    }
}
