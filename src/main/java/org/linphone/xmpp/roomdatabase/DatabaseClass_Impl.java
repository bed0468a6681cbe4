/*
 * Generated Room code that backs DatabaseClass with SQLite. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and checks the four tables user, extension,
 * extensionmm and read_message, then hands it to the configured open-helper factory. The same four
 * table names are repeated in createAllTables, dropAllTables, onValidateSchema, clearAllTables and
 * createInvalidationTracker, so changing a table means changing each of these places. roomDao
 * creates a single ChatDaoImpl bound to this database and reuses it.
 */
package org.linphone.xmpp.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.linphone.xmpp.roomdatabase.dao.ChatDaoImpl;
import org.linphone.xmpp.roomdatabase.dao.RoomDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseClass_Impl extends DatabaseClass {
  /**
   * Volatile, so the double-checked creation in roomDao hands other threads a fully built DAO.
   */
  private volatile RoomDao _roomDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is given schema version 1 and the two hash strings passed at 180.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table uses IF NOT EXISTS and an autoincrement integer key as its only NOT NULL
        // column, which matches what onValidateSchema later expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `body` TEXT, `ts` INTEGER, `EntityBareJidFrom` TEXT, `father_Jid` TEXT, `EntityBareJidTo` TEXT, `delivery` TEXT, `StanzaId` TEXT, `is_online` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `extension` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `extension` TEXT, `mobile_number` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `extensionmm` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `extensionm` TEXT, `count` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `read_message` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `father_Jid` TEXT, `ts` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity string stored in row 42 is the same one passed as the expected identity at
        // 180, so any edit to the schema here must keep both in step.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e36812c75e700e423340589e4e6f88f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `extension`");
        _db.execSQL("DROP TABLE IF EXISTS `extensionmm`");
        _db.execSQL("DROP TABLE IF EXISTS `read_message`");
        // mCallbacks is null when no callbacks were registered, so it is checked first. Each
        // registered callback is told, in list order, that the data was destroyed.
        if (DatabaseClass_Impl.this.mCallbacks != null) {
          int _size = DatabaseClass_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DatabaseClass_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (DatabaseClass_Impl.this.mCallbacks != null) {
          int _size = DatabaseClass_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DatabaseClass_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is set up before user callbacks run,
        // so those callbacks already see a working database.
        DatabaseClass_Impl.this.mDatabase = _db;
        DatabaseClass_Impl.this.internalInitInvalidationTracker(_db);
        if (DatabaseClass_Impl.this.mCallbacks != null) {
          int _size = DatabaseClass_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DatabaseClass_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS trigger cleanup runs before any migration step touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of the user table. The map capacity 9 matches its nine columns. Only key
        // is not-null and has primary-key position 1. Every other column has position 0 and no
        // default.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
        _columnsUser.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
        _columnsUser.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsUser.put("ts", new TableInfo.Column("ts", "INTEGER", false, 0, null, 1));
        _columnsUser.put("EntityBareJidFrom", new TableInfo.Column("EntityBareJidFrom", "TEXT", false, 0, null, 1));
        _columnsUser.put("father_Jid", new TableInfo.Column("father_Jid", "TEXT", false, 0, null, 1));
        _columnsUser.put("EntityBareJidTo", new TableInfo.Column("EntityBareJidTo", "TEXT", false, 0, null, 1));
        _columnsUser.put("delivery", new TableInfo.Column("delivery", "TEXT", false, 0, null, 1));
        _columnsUser.put("StanzaId", new TableInfo.Column("StanzaId", "TEXT", false, 0, null, 1));
        _columnsUser.put("is_online", new TableInfo.Column("is_online", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read reads the table as it exists on disk, and equals compares it with the
        // expected description. For example, if one column were missing from the file, the two
        // would differ and the open would be reported as invalid, with both descriptions in the
        // message.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(org.linphone.xmpp.roomdatabase.EntityClass.UserModel).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // The remaining three tables are checked in the same way in a fixed order. The first
        // mismatch returns at once, so tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsExtension = new HashMap<String, TableInfo.Column>(3);
        _columnsExtension.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
        _columnsExtension.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, 1));
        _columnsExtension.put("mobile_number", new TableInfo.Column("mobile_number", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExtension = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExtension = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExtension = new TableInfo("extension", _columnsExtension, _foreignKeysExtension, _indicesExtension);
        final TableInfo _existingExtension = TableInfo.read(_db, "extension");
        if (! _infoExtension.equals(_existingExtension)) {
          return new RoomOpenHelper.ValidationResult(false, "extension(org.linphone.xmpp.roomdatabase.EntityClass.ExtenstionMapingModel).\n"
                  + " Expected:\n" + _infoExtension + "\n"
                  + " Found:\n" + _existingExtension);
        }
        final HashMap<String, TableInfo.Column> _columnsExtensionMm = new HashMap<String, TableInfo.Column>(3);
        _columnsExtensionMm.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
        _columnsExtensionMm.put("extensionm", new TableInfo.Column("extensionm", "TEXT", false, 0, null, 1));
        _columnsExtensionMm.put("count", new TableInfo.Column("count", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExtensionMm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExtensionMm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExtensionMm = new TableInfo("extensionmm", _columnsExtensionMm, _foreignKeysExtensionMm, _indicesExtensionMm);
        final TableInfo _existingExtensionMm = TableInfo.read(_db, "extensionmm");
        if (! _infoExtensionMm.equals(_existingExtensionMm)) {
          return new RoomOpenHelper.ValidationResult(false, "extensionmm(org.linphone.xmpp.roomdatabase.EntityClass.NotificationIDModel).\n"
                  + " Expected:\n" + _infoExtensionMm + "\n"
                  + " Found:\n" + _existingExtensionMm);
        }
        final HashMap<String, TableInfo.Column> _columnsReadMessage = new HashMap<String, TableInfo.Column>(3);
        _columnsReadMessage.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
        _columnsReadMessage.put("father_Jid", new TableInfo.Column("father_Jid", "TEXT", false, 0, null, 1));
        _columnsReadMessage.put("ts", new TableInfo.Column("ts", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadMessage = new TableInfo("read_message", _columnsReadMessage, _foreignKeysReadMessage, _indicesReadMessage);
        final TableInfo _existingReadMessage = TableInfo.read(_db, "read_message");
        if (! _infoReadMessage.equals(_existingReadMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "read_message(org.linphone.xmpp.roomdatabase.EntityClass.ReadMessageModel).\n"
                  + " Expected:\n" + _infoReadMessage + "\n"
                  + " Found:\n" + _existingReadMessage);
        }
        // Reached only when all four tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4e36812c75e700e423340589e4e6f88f", "e977e8dec01c42590287cc0cf110b846");
    // The open helper uses config.name, which is the "DATABASE" name chosen in
    // DatabaseClass.getInstance, and the delegate above as its callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _builder.name(config.name);
    _builder.callback(_openCallback);
    return config.sqliteOpenHelperFactory.create(_builder.build());
  }

  @Override
  public void clearAllTables() {
    // This is the base-class main-thread check. It runs before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four DELETEs run in one transaction. If any of them throws, setTransactionSuccessful is
    // skipped, and endTransaction in finally rolls the whole clear back.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `extension`");
      _db.execSQL("DELETE FROM `extensionmm`");
      _db.execSQL("DELETE FROM `read_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These four tables are the ones the tracker watches, so LiveData queries over them can be
    // refreshed. There are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","extension","extensionmm","read_message");
  }

  @Override
  public RoomDao roomDao() {
    // The fast path reads the volatile field without locking. The slower path checks again under
    // the lock, so only one ChatDaoImpl is ever assigned.
    if (_roomDao != null) {
      return _roomDao;
    } else {
      synchronized(this) {
        if(_roomDao == null) {
          _roomDao = new ChatDaoImpl(this);
        }
        return _roomDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // RoomDao's required type-converter list is recorded as whatever ChatDaoImpl.emptyClassList
    // returns.
    _typeConvertersMap.put(RoomDao.class, ChatDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }
}
