/*
 * Declares a Room database over five tables: one application-settings table and four tables that
 * each hold a `branches` or `izs` text column with a nullable `validTo` integer. When the database
 * is first opened or upgraded, the open helper created in createOpenHelper runs the delegate
 * callbacks. They create or drop the tables, forward lifecycle events to registered callbacks, and
 * check the on-disk schema against column lists written out in code. Five DAO accessors each build
 * their implementation lazily, once per database instance, sharing this object as their database
 * handle. The invalidation tracker and clearAllTables cover the same five table names, so a table
 * added to the schema must be added in each of these places.
 */
package cz.syrerio.app.service.repository.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao_Impl;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database bound to schema version 27. The table definitions in createAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables must all stay consistent with
 * each other, because a column or table present in one but not another makes schema validation
 * fail or leaves a table untracked or uncleared.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDB_Impl extends LocalDB {
  // Each DAO field starts null and is set at most once under the database monitor. It is volatile
  // so that a thread reading it outside the lock sees a fully constructed instance rather than a
  // partially published one.
  private volatile AppDataDao _appDataDao;

  private volatile SeniorPasBranchesDao _seniorPasBranchesDao;

  private volatile SeniorPasIZSDao _seniorPasIZSDao;

  private volatile RodinnePasyBranchesDao _rodinnePasyBranchesDao;

  private volatile RodinnePasyJmkBranchesDao _rodinnePasyJmkBranchesDao;

  // Builds the SQLite open helper that Room uses for every connection. The callback wraps the
  // delegate below, so table creation, destructive drops, opening and schema validation all run
  // through it, and the helper factory from the configuration supplies the concrete
  // implementation.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(
      @NonNull final DatabaseConfiguration config) {
    // The delegate carries version 27. The first string is the same value that createAllTables
    // writes into room_master_table, so the helper can compare the stored value with the expected
    // one when a database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(27) {
      // Runs on a fresh database file and after a destructive drop. Every statement uses IF NOT
      // EXISTS, so a table that already exists is left untouched rather than raising an error.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column names, types and NOT NULL flags here must match the 50 entries built for
        // app_data in onValidateSchema exactly. If one is changed without the other, every later
        // open reports a validation mismatch for this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_data` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `menuType` INTEGER NOT NULL, `menuColumns` INTEGER NOT NULL, `headerColor` TEXT, `headerTextColor` TEXT, `menuColor` TEXT, `menuTextColor` TEXT, `contentColor` TEXT, `contentTextColor` TEXT, `bgImage` TEXT, `menuHeaderImage` TEXT, `logo` TEXT, `onlyLogo` INTEGER NOT NULL, `loadingImage` TEXT, `vouchersUse` INTEGER NOT NULL, `searchUse` INTEGER NOT NULL, `keywordsUse` INTEGER NOT NULL, `appShareUse` INTEGER NOT NULL, `googlePlayUrl` TEXT, `appStoreUrl` TEXT, `photoReporterUse` INTEGER NOT NULL, `photoReporterEmail` TEXT, `collapsingHeader` INTEGER NOT NULL, `showAboutApp` INTEGER NOT NULL, `showAdClose` INTEGER NOT NULL, `adMobEnabled` INTEGER NOT NULL, `androidAdUnitId` TEXT, `iosAdUnitId` TEXT, `loginUrls` TEXT, `fbLoginUrls` TEXT, `customIntroPage` TEXT, `loginPage` INTEGER NOT NULL, `loginMethods` TEXT, `loginText` TEXT, `loginColor` TEXT, `registerText` TEXT, `registerColor` TEXT, `accountDeletionEnabled` INTEGER NOT NULL, `pinCode` TEXT, `favoritesType` TEXT, `favoritesColor` TEXT, `regionNotificationsEnabled` INTEGER NOT NULL, `notificationRegions` TEXT, `css` TEXT, `dialog` TEXT, `advertisement` TEXT, `banners` TEXT, `appUser` TEXT, `sections` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `senior_pas_branches` (`id` INTEGER NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `senior_pas_izs` (`id` INTEGER NOT NULL, `izs` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        // The two rodinne_pasy tables use a TEXT primary key, while the two senior_pas tables use
        // INTEGER, so their rows are addressed by string ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS `rodinne_pasy_branches` (`id` TEXT NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `rodinne_pasy_jmk_branches` (`id` TEXT NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        // The master table holds the single row written on the next line, which ties the file to
        // the schema this class expects.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5684a0c6f7fb0fcd0f0296195c592fe4')");
      }

      // Drops the five entity tables but not room_master_table, and only afterwards notifies each
      // registered callback through onDestructiveMigration. Callbacks therefore see a database
      // with the entity tables already gone.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `app_data`");
        db.execSQL("DROP TABLE IF EXISTS `senior_pas_branches`");
        db.execSQL("DROP TABLE IF EXISTS `senior_pas_izs`");
        db.execSQL("DROP TABLE IF EXISTS `rodinne_pasy_branches`");
        db.execSQL("DROP TABLE IF EXISTS `rodinne_pasy_jmk_branches`");
        // mCallbacks is copied to a local before the null check so that the check and the loop use
        // the same list even if the field is reassigned meanwhile. A null list simply means there
        // are no callbacks and nothing is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Passes the creation event to every registered callback. The tables themselves are created
      // in createAllTables, not here.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // mDatabase must be assigned before the invalidation tracker is initialised and before
      // callbacks run, so that both the tracker and any callback querying through this database
      // find an open connection.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Removes FTS synchronisation triggers before any migration runs, so migration statements
      // are not intercepted by triggers tied to the old schema.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs to happen after a migration, so this hook is left empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // For each of the five tables in turn, builds the expected TableInfo from literal column
      // definitions, reads the actual one from the open database with TableInfo.read, and compares
      // the two with equals. The first table that differs ends the check with a failed result
      // naming that table and showing both descriptions, and tables after it are not examined.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Initial capacity 50 matches the 50 columns put into the map below, so the map never
        // needs to grow.
        final HashMap<String, TableInfo.Column> _columnsAppData = new HashMap<String, TableInfo.Column>(50);
        // Arguments are name, SQL type, not-null flag, primary-key position, default value and
        // origin. Here id is not null and sits at key position 1, matching PRIMARY KEY(`id`),
        // while every other column uses position 0 because it is not part of the key.
        _columnsAppData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuType", new TableInfo.Column("menuType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuColumns", new TableInfo.Column("menuColumns", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A nullable column is declared with the not-null flag false, matching a TEXT column that
        // has no NOT NULL in the CREATE statement; flipping either side alone causes a mismatch.
        _columnsAppData.put("headerColor", new TableInfo.Column("headerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("headerTextColor", new TableInfo.Column("headerTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuColor", new TableInfo.Column("menuColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuTextColor", new TableInfo.Column("menuTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentColor", new TableInfo.Column("contentColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentTextColor", new TableInfo.Column("contentTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuHeaderImage", new TableInfo.Column("menuHeaderImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("onlyLogo", new TableInfo.Column("onlyLogo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loadingImage", new TableInfo.Column("loadingImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("vouchersUse", new TableInfo.Column("vouchersUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("searchUse", new TableInfo.Column("searchUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("keywordsUse", new TableInfo.Column("keywordsUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appShareUse", new TableInfo.Column("appShareUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("googlePlayUrl", new TableInfo.Column("googlePlayUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appStoreUrl", new TableInfo.Column("appStoreUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterUse", new TableInfo.Column("photoReporterUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterEmail", new TableInfo.Column("photoReporterEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("collapsingHeader", new TableInfo.Column("collapsingHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAboutApp", new TableInfo.Column("showAboutApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAdClose", new TableInfo.Column("showAdClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("adMobEnabled", new TableInfo.Column("adMobEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("androidAdUnitId", new TableInfo.Column("androidAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("iosAdUnitId", new TableInfo.Column("iosAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginUrls", new TableInfo.Column("loginUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("fbLoginUrls", new TableInfo.Column("fbLoginUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("customIntroPage", new TableInfo.Column("customIntroPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginPage", new TableInfo.Column("loginPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginMethods", new TableInfo.Column("loginMethods", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginText", new TableInfo.Column("loginText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginColor", new TableInfo.Column("loginColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("registerText", new TableInfo.Column("registerText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("registerColor", new TableInfo.Column("registerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("accountDeletionEnabled", new TableInfo.Column("accountDeletionEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesType", new TableInfo.Column("favoritesType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesColor", new TableInfo.Column("favoritesColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("regionNotificationsEnabled", new TableInfo.Column("regionNotificationsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("notificationRegions", new TableInfo.Column("notificationRegions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("css", new TableInfo.Column("css", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("dialog", new TableInfo.Column("dialog", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("advertisement", new TableInfo.Column("advertisement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("banners", new TableInfo.Column("banners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appUser", new TableInfo.Column("appUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("sections", new TableInfo.Column("sections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key and index sets mean the expected table has neither. A foreign key or
        // index added only to the database file would therefore fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppData = new TableInfo("app_data", _columnsAppData, _foreignKeysAppData, _indicesAppData);
        // If the table is absent, the description read back has no columns and cannot equal the
        // expected one, so a missing table also produces a failed result.
        final TableInfo _existingAppData = TableInfo.read(db, "app_data");
        if (!_infoAppData.equals(_existingAppData)) {
          // The message starts with the table name followed by the entity class in parentheses,
          // then lists the expected and found descriptions so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "app_data(cz.syrerio.app.service.model.appdata.AppData).\n"
                  + " Expected:\n" + _infoAppData + "\n"
                  + " Found:\n" + _existingAppData);
        }
        // Capacity 3 covers the id, branches and validTo columns put below. validTo is a nullable
        // INTEGER, unlike the not-null key.
        final HashMap<String, TableInfo.Column> _columnsSeniorPasBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsSeniorPasBranches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeniorPasBranches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeniorPasBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeniorPasBranches = new TableInfo("senior_pas_branches", _columnsSeniorPasBranches, _foreignKeysSeniorPasBranches, _indicesSeniorPasBranches);
        final TableInfo _existingSeniorPasBranches = TableInfo.read(db, "senior_pas_branches");
        if (!_infoSeniorPasBranches.equals(_existingSeniorPasBranches)) {
          return new RoomOpenHelper.ValidationResult(false, "senior_pas_branches(cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches).\n"
                  + " Expected:\n" + _infoSeniorPasBranches + "\n"
                  + " Found:\n" + _existingSeniorPasBranches);
        }
        // Same three-column layout as senior_pas_branches, except that the data column is named
        // izs instead of branches.
        final HashMap<String, TableInfo.Column> _columnsSeniorPasIzs = new HashMap<String, TableInfo.Column>(3);
        _columnsSeniorPasIzs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasIzs.put("izs", new TableInfo.Column("izs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasIzs.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeniorPasIzs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeniorPasIzs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeniorPasIzs = new TableInfo("senior_pas_izs", _columnsSeniorPasIzs, _foreignKeysSeniorPasIzs, _indicesSeniorPasIzs);
        final TableInfo _existingSeniorPasIzs = TableInfo.read(db, "senior_pas_izs");
        if (!_infoSeniorPasIzs.equals(_existingSeniorPasIzs)) {
          return new RoomOpenHelper.ValidationResult(false, "senior_pas_izs(cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList).\n"
                  + " Expected:\n" + _infoSeniorPasIzs + "\n"
                  + " Found:\n" + _existingSeniorPasIzs);
        }
        // id is declared TEXT here, matching the CREATE statement for this table. If it were
        // written as INTEGER, an existing file with a TEXT key would fail validation.
        final HashMap<String, TableInfo.Column> _columnsRodinnePasyBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsRodinnePasyBranches.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRodinnePasyBranches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRodinnePasyBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRodinnePasyBranches = new TableInfo("rodinne_pasy_branches", _columnsRodinnePasyBranches, _foreignKeysRodinnePasyBranches, _indicesRodinnePasyBranches);
        final TableInfo _existingRodinnePasyBranches = TableInfo.read(db, "rodinne_pasy_branches");
        if (!_infoRodinnePasyBranches.equals(_existingRodinnePasyBranches)) {
          return new RoomOpenHelper.ValidationResult(false, "rodinne_pasy_branches(cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches).\n"
                  + " Expected:\n" + _infoRodinnePasyBranches + "\n"
                  + " Found:\n" + _existingRodinnePasyBranches);
        }
        // Identical in shape to the rodinne_pasy_branches check, but compared against the separate
        // rodinne_pasy_jmk_branches table.
        final HashMap<String, TableInfo.Column> _columnsRodinnePasyJmkBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsRodinnePasyJmkBranches.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyJmkBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyJmkBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRodinnePasyJmkBranches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRodinnePasyJmkBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRodinnePasyJmkBranches = new TableInfo("rodinne_pasy_jmk_branches", _columnsRodinnePasyJmkBranches, _foreignKeysRodinnePasyJmkBranches, _indicesRodinnePasyJmkBranches);
        final TableInfo _existingRodinnePasyJmkBranches = TableInfo.read(db, "rodinne_pasy_jmk_branches");
        if (!_infoRodinnePasyJmkBranches.equals(_existingRodinnePasyJmkBranches)) {
          return new RoomOpenHelper.ValidationResult(false, "rodinne_pasy_jmk_branches(cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches).\n"
                  + " Expected:\n" + _infoRodinnePasyJmkBranches + "\n"
                  + " Found:\n" + _existingRodinnePasyJmkBranches);
        }
        // Reached only when all five tables matched their expected descriptions; the null message
        // accompanies the success flag.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5684a0c6f7fb0fcd0f0296195c592fe4", "7a89e506b8be184c5c32e675f130874a");
    // The database file name comes from the Room configuration, and the callback is the
    // RoomOpenHelper built above, so every create, upgrade and open of that file passes through
    // the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides the concrete helper class; this method
    // only hands it the settings.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches all five entity tables, which lets observers of any of them be told when
  // the data changes. Both maps are empty because no FTS shadow tables or views are declared in
  // this schema.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_data","senior_pas_branches","senior_pas_izs","rodinne_pasy_branches","rodinne_pasy_jmk_branches");
  }

  // Deletes every row from the five tables while keeping the tables, and then compacts the
  // database file.
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the deletes and the VACUUM that follows can take
    // a long time on a large file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes run in one transaction, so either every table is emptied or, if a
      // statement fails, none of them is. The validated schema has no foreign keys, so the order
      // of the deletes carries no constraint.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_data`");
      _db.execSQL("DELETE FROM `senior_pas_branches`");
      _db.execSQL("DELETE FROM `senior_pas_izs`");
      _db.execSQL("DELETE FROM `rodinne_pasy_branches`");
      _db.execSQL("DELETE FROM `rodinne_pasy_jmk_branches`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction. If this call happened within an outer
      // transaction that is still open after endTransaction, the vacuum is skipped and only the
      // deletes and checkpoint take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports as required, which
  // lets Room check that those converters are available before the DAO is used.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppDataDao.class, AppDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeniorPasBranchesDao.class, SeniorPasBranchesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeniorPasIZSDao.class, SeniorPasIZSDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RodinnePasyBranchesDao.class, RodinnePasyBranchesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RodinnePasyJmkBranchesDao.class, RodinnePasyJmkBranchesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so no auto-migration spec classes need to be provided for this database.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Always returns a new empty list and ignores the map of spec instances passed in.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unsynchronised read avoids taking the lock once the DAO
  // exists, and the second check inside the lock stops two threads that both saw null from
  // building two instances. The method always returns the same instance per database object.
  @Override
  public AppDataDao appDataDao() {
    if (_appDataDao != null) {
      return _appDataDao;
    } else {
      synchronized(this) {
        if(_appDataDao == null) {
          _appDataDao = new AppDataDao_Impl(this);
        }
        return _appDataDao;
      }
    }
  }

  // Follows the same lazily created, locked pattern for the senior_pas_branches DAO, with the new
  // implementation receiving this database as its handle.
  @Override
  public SeniorPasBranchesDao seniorPasBranchesDao() {
    if (_seniorPasBranchesDao != null) {
      return _seniorPasBranchesDao;
    } else {
      synchronized(this) {
        if(_seniorPasBranchesDao == null) {
          _seniorPasBranchesDao = new SeniorPasBranchesDao_Impl(this);
        }
        return _seniorPasBranchesDao;
      }
    }
  }

  // Lazily creates the DAO for senior_pas_izs under the same monitor as the other accessors, so
  // creating different DAOs at once is serialised.
  @Override
  public SeniorPasIZSDao seniorPasIZSDao() {
    if (_seniorPasIZSDao != null) {
      return _seniorPasIZSDao;
    } else {
      synchronized(this) {
        if(_seniorPasIZSDao == null) {
          _seniorPasIZSDao = new SeniorPasIZSDao_Impl(this);
        }
        return _seniorPasIZSDao;
      }
    }
  }

  // Returns the single rodinne_pasy_branches DAO, creating it under the lock only on first use.
  @Override
  public RodinnePasyBranchesDao rodinnePasyBranchesDao() {
    if (_rodinnePasyBranchesDao != null) {
      return _rodinnePasyBranchesDao;
    } else {
      synchronized(this) {
        if(_rodinnePasyBranchesDao == null) {
          _rodinnePasyBranchesDao = new RodinnePasyBranchesDao_Impl(this);
        }
        return _rodinnePasyBranchesDao;
      }
    }
  }

  // Last of the five accessors. Like the others, it keeps the instance in a volatile field so that
  // later calls return it without locking.
  @Override
  public RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao() {
    if (_rodinnePasyJmkBranchesDao != null) {
      return _rodinnePasyJmkBranchesDao;
    } else {
      synchronized(this) {
        if(_rodinnePasyJmkBranchesDao == null) {
          _rodinnePasyJmkBranchesDao = new RodinnePasyJmkBranchesDao_Impl(this);
        }
        return _rodinnePasyJmkBranchesDao;
      }
    }
  }
}
