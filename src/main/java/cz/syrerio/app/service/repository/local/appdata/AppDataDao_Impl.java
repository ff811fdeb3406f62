/*
 * Saves and loads the app configuration record (AppData) in the app_data table of a Room database.
 * A write runs inside a transaction and fills all fifty columns through one INSERT OR REPLACE
 * statement. Booleans are stored as 1 or 0, and lists and nested objects become strings through
 * Converters. Reads look a row up by id: one query fetches only the name, and the other rebuilds
 * the whole AppData, turning integers back into booleans and strings back into objects with the
 * matching Converters methods. The column list in the insert text, the bind indices and the
 * AppData constructor argument order must all stay in step.
 */
package cz.syrerio.app.service.repository.local.appdata;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AppDataDao on one RoomDatabase and keeps no row data of its own. Each call opens and
 * closes its own cursor or transaction, so calls share nothing but the database and the insertion
 * adapter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataDao_Impl implements AppDataDao {
  // Database that every query and the insertion adapter run against. It is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Writer for AppData rows. It supplies the insert SQL through createQuery and copies one AppData
  // into that statement's placeholders through bind.
  private final EntityInsertionAdapter<AppData> __insertionAdapterOfAppData;

  public AppDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once per DAO and tied to the same database, so every insert call reuses
    // this one definition of the SQL and its binding.
    this.__insertionAdapterOfAppData = new EntityInsertionAdapter<AppData>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE means a new row that collides with an existing one on a primary key or
        // unique constraint deletes the old row and takes its place, instead of failing. The fifty
        // column names map in order onto the fifty placeholders, and bind fills placeholder n with
        // the value for the n-th name. Adding a field means changing this list, the placeholder
        // count and bind together.
        return "INSERT OR REPLACE INTO `app_data` (`id`,`name`,`menuType`,`menuColumns`,`headerColor`,`headerTextColor`,`menuColor`,`menuTextColor`,`contentColor`,`contentTextColor`,`bgImage`,`menuHeaderImage`,`logo`,`onlyLogo`,`loadingImage`,`vouchersUse`,`searchUse`,`keywordsUse`,`appShareUse`,`googlePlayUrl`,`appStoreUrl`,`photoReporterUse`,`photoReporterEmail`,`collapsingHeader`,`showAboutApp`,`showAdClose`,`adMobEnabled`,`androidAdUnitId`,`iosAdUnitId`,`loginUrls`,`fbLoginUrls`,`customIntroPage`,`loginPage`,`loginMethods`,`loginText`,`loginColor`,`registerText`,`registerColor`,`accountDeletionEnabled`,`pinCode`,`favoritesType`,`favoritesColor`,`regionNotificationsEnabled`,`notificationRegions`,`css`,`dialog`,`advertisement`,`banners`,`appUser`,`sections`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders in column-list order, counting from 1. For example, index 30 is
      // loginUrls and index 50 is sections. Int fields such as id, menuType and menuColumns are
      // bound directly with no null case.
      @Override
      protected void bind(SupportSQLiteStatement stmt, AppData value) {
        stmt.bindLong(1, value.getId());
        // Every nullable text field follows the same pattern. A Java null is stored as SQL NULL,
        // and any other value is stored as given, so an empty string stays an empty string rather
        // than becoming NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getMenuType());
        stmt.bindLong(4, value.getMenuColumns());
        if (value.getHeaderColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaderColor());
        }
        if (value.getHeaderTextColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHeaderTextColor());
        }
        if (value.getMenuColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMenuColor());
        }
        if (value.getMenuTextColor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMenuTextColor());
        }
        if (value.getContentColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentColor());
        }
        if (value.getContentTextColor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContentTextColor());
        }
        if (value.getBgImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBgImage());
        }
        if (value.getMenuHeaderImage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMenuHeaderImage());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLogo());
        }
        final int _tmp;
        // SQL has no boolean type here, so each flag is stored as an integer: true binds 1 and
        // false binds 0. For example, getOnlyLogo() returning true puts 1 into placeholder 14, and
        // get later turns that 1 back into true.
        _tmp = value.getOnlyLogo() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        if (value.getLoadingImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLoadingImage());
        }
        final int _tmp_1;
        _tmp_1 = value.getVouchersUse() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getSearchUse() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getKeywordsUse() ? 1 : 0;
        stmt.bindLong(18, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getAppShareUse() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        if (value.getGooglePlayUrl() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGooglePlayUrl());
        }
        if (value.getAppStoreUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getAppStoreUrl());
        }
        final int _tmp_5;
        _tmp_5 = value.getPhotoReporterUse() ? 1 : 0;
        stmt.bindLong(22, _tmp_5);
        if (value.getPhotoReporterEmail() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPhotoReporterEmail());
        }
        final int _tmp_6;
        _tmp_6 = value.getCollapsingHeader() ? 1 : 0;
        stmt.bindLong(24, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getShowAboutApp() ? 1 : 0;
        stmt.bindLong(25, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getShowAdClose() ? 1 : 0;
        stmt.bindLong(26, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.getAdMobEnabled() ? 1 : 0;
        stmt.bindLong(27, _tmp_9);
        if (value.getAndroidAdUnitId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getAndroidAdUnitId());
        }
        if (value.getIosAdUnitId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getIosAdUnitId());
        }
        final String _tmp_10;
        // List fields are turned into one string by Converters before binding. The column receives
        // NULL only when the converter returns null. What the converter produces for a null or
        // empty list is decided inside Converters.
        _tmp_10 = Converters.stringFromStrings(value.getLoginUrls());
        if (_tmp_10 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_10);
        }
        final String _tmp_11;
        _tmp_11 = Converters.stringFromStrings(value.getFbLoginUrls());
        if (_tmp_11 == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, _tmp_11);
        }
        if (value.getCustomIntroPage() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getCustomIntroPage());
        }
        final int _tmp_12;
        _tmp_12 = value.getLoginPage() ? 1 : 0;
        stmt.bindLong(33, _tmp_12);
        final String _tmp_13;
        _tmp_13 = Converters.stringFromStrings(value.getLoginMethods());
        if (_tmp_13 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_13);
        }
        if (value.getLoginText() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getLoginText());
        }
        if (value.getLoginColor() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getLoginColor());
        }
        if (value.getRegisterText() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getRegisterText());
        }
        if (value.getRegisterColor() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getRegisterColor());
        }
        final int _tmp_14;
        _tmp_14 = value.getAccountDeletionEnabled() ? 1 : 0;
        stmt.bindLong(39, _tmp_14);
        if (value.getPinCode() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getPinCode());
        }
        if (value.getFavoritesType() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getFavoritesType());
        }
        if (value.getFavoritesColor() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getFavoritesColor());
        }
        final int _tmp_15;
        _tmp_15 = value.getRegionNotificationsEnabled() ? 1 : 0;
        stmt.bindLong(43, _tmp_15);
        final String _tmp_16;
        // Notification regions are stored as one text value produced by Converters. get reverses
        // this with notificationRegionsFromString, so the two converter methods must agree on the
        // format for a value to come back unchanged.
        _tmp_16 = Converters.stringFromNotificationRegions(value.getNotificationRegions());
        if (_tmp_16 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, _tmp_16);
        }
        if (value.getCss() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getCss());
        }
        final String _tmp_17;
        // Nested objects (dialog, advertisement, banners, app user, sections) are each flattened
        // into a single text column by a Converters method. Each has a reverse method that get
        // calls on read. A stored value only comes back as the same object if both methods of a
        // pair agree.
        _tmp_17 = Converters.stringFromDialog(value.getDialog());
        if (_tmp_17 == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, _tmp_17);
        }
        final String _tmp_18;
        _tmp_18 = Converters.stringFromAdvertisement(value.getAdvertisement());
        if (_tmp_18 == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, _tmp_18);
        }
        final String _tmp_19;
        _tmp_19 = Converters.stringFromAdvertisements(value.getBanners());
        if (_tmp_19 == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, _tmp_19);
        }
        final String _tmp_20;
        _tmp_20 = Converters.stringFromAppUser(value.getAppUser());
        if (_tmp_20 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_20);
        }
        final String _tmp_21;
        // Sections fills the fiftieth and last placeholder. The highest index bound here must
        // equal the number of question marks in createQuery.
        _tmp_21 = Converters.stringFromSections(value.getSections());
        if (_tmp_21 == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, _tmp_21);
        }
      }
    };
  }

  // Writes one AppData as its own transaction. A row with a conflicting key replaces the existing
  // row, as set by the insert SQL above.
  @Override
  public void insert(final AppData appData) {
    // Room's check that this blocking call is not being made inside a suspending transaction. It
    // runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and runs the statement within the transaction opened just
      // above.
      __insertionAdapterOfAppData.insert(appData);
      // Success is marked only after the adapter returns. If the insert throws, this line is
      // skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the transaction is always closed. It commits only when
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  // Returns the name stored for the row whose id equals appCode, or null when no row matches. A
  // row whose name is NULL also gives null, so the caller cannot tell those two cases apart from
  // the result.
  @Override
  public String getName(final int appCode) {
    final String _sql = "SELECT name FROM app_data WHERE id = ?";
    // acquire takes a query object from Room's pool, sized for one bound argument. It must be
    // handed back with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // appCode is bound as a parameter, never pasted into the SQL text. Index 1 is the query's only
    // placeholder.
    _statement.bindLong(_argIndex, appCode);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying it into memory first, and null passes no
    // cancellation signal. The cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row is read, and any further rows are ignored. An empty result falls to the
      // else branch.
      if(_cursor.moveToFirst()) {
        // Column 0 is name, the only column selected. It is checked for NULL before getString, so
        // a NULL becomes a Java null.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled statement happens even when reading
      // throws, so neither is left open or held.
      _cursor.close();
      _statement.release();
    }
  }

  // Rebuilds the full AppData for the row whose id equals appCode, or returns null when no row has
  // that id. It uses the same acquire, query and release sequence as getName.
  @Override
  public AppData get(final int appCode) {
    // SELECT * returns columns in table order, which is why each column's index is looked up by
    // name below rather than assumed by position.
    final String _sql = "SELECT * FROM app_data WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow raises an exception when a named column is absent from the result,
      // so a schema mismatch fails here instead of reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menuType");
      final int _cursorIndexOfMenuColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "menuColumns");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
      final int _cursorIndexOfMenuColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuColor");
      final int _cursorIndexOfMenuTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextColor");
      final int _cursorIndexOfContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "contentColor");
      final int _cursorIndexOfContentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextColor");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfMenuHeaderImage = CursorUtil.getColumnIndexOrThrow(_cursor, "menuHeaderImage");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfOnlyLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "onlyLogo");
      final int _cursorIndexOfLoadingImage = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingImage");
      final int _cursorIndexOfVouchersUse = CursorUtil.getColumnIndexOrThrow(_cursor, "vouchersUse");
      final int _cursorIndexOfSearchUse = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUse");
      final int _cursorIndexOfKeywordsUse = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordsUse");
      final int _cursorIndexOfAppShareUse = CursorUtil.getColumnIndexOrThrow(_cursor, "appShareUse");
      final int _cursorIndexOfGooglePlayUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "googlePlayUrl");
      final int _cursorIndexOfAppStoreUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "appStoreUrl");
      final int _cursorIndexOfPhotoReporterUse = CursorUtil.getColumnIndexOrThrow(_cursor, "photoReporterUse");
      final int _cursorIndexOfPhotoReporterEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "photoReporterEmail");
      final int _cursorIndexOfCollapsingHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "collapsingHeader");
      final int _cursorIndexOfShowAboutApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showAboutApp");
      final int _cursorIndexOfShowAdClose = CursorUtil.getColumnIndexOrThrow(_cursor, "showAdClose");
      final int _cursorIndexOfAdMobEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "adMobEnabled");
      final int _cursorIndexOfAndroidAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidAdUnitId");
      final int _cursorIndexOfIosAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "iosAdUnitId");
      final int _cursorIndexOfLoginUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUrls");
      final int _cursorIndexOfFbLoginUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "fbLoginUrls");
      final int _cursorIndexOfCustomIntroPage = CursorUtil.getColumnIndexOrThrow(_cursor, "customIntroPage");
      final int _cursorIndexOfLoginPage = CursorUtil.getColumnIndexOrThrow(_cursor, "loginPage");
      final int _cursorIndexOfLoginMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "loginMethods");
      final int _cursorIndexOfLoginText = CursorUtil.getColumnIndexOrThrow(_cursor, "loginText");
      final int _cursorIndexOfLoginColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loginColor");
      final int _cursorIndexOfRegisterText = CursorUtil.getColumnIndexOrThrow(_cursor, "registerText");
      final int _cursorIndexOfRegisterColor = CursorUtil.getColumnIndexOrThrow(_cursor, "registerColor");
      final int _cursorIndexOfAccountDeletionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDeletionEnabled");
      final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
      final int _cursorIndexOfFavoritesType = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritesType");
      final int _cursorIndexOfFavoritesColor = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritesColor");
      final int _cursorIndexOfRegionNotificationsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "regionNotificationsEnabled");
      final int _cursorIndexOfNotificationRegions = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationRegions");
      final int _cursorIndexOfCss = CursorUtil.getColumnIndexOrThrow(_cursor, "css");
      final int _cursorIndexOfDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "dialog");
      final int _cursorIndexOfAdvertisement = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisement");
      final int _cursorIndexOfBanners = CursorUtil.getColumnIndexOrThrow(_cursor, "banners");
      final int _cursorIndexOfAppUser = CursorUtil.getColumnIndexOrThrow(_cursor, "appUser");
      // All fifty indices are resolved before the row is read, so a missing column fails before
      // any converter runs.
      final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
      final AppData _result;
      // When no row matches, moveToFirst is false and the method returns null without calling the
      // AppData constructor.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // id, menuType and menuColumns are read with getInt with no null check, unlike the text
        // columns that follow.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        // Each text column is checked with isNull first, so a stored NULL comes back as a Java
        // null and an empty string comes back as an empty string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpMenuType;
        _tmpMenuType = _cursor.getInt(_cursorIndexOfMenuType);
        final int _tmpMenuColumns;
        _tmpMenuColumns = _cursor.getInt(_cursorIndexOfMenuColumns);
        final String _tmpHeaderColor;
        if (_cursor.isNull(_cursorIndexOfHeaderColor)) {
          _tmpHeaderColor = null;
        } else {
          _tmpHeaderColor = _cursor.getString(_cursorIndexOfHeaderColor);
        }
        final String _tmpHeaderTextColor;
        if (_cursor.isNull(_cursorIndexOfHeaderTextColor)) {
          _tmpHeaderTextColor = null;
        } else {
          _tmpHeaderTextColor = _cursor.getString(_cursorIndexOfHeaderTextColor);
        }
        final String _tmpMenuColor;
        if (_cursor.isNull(_cursorIndexOfMenuColor)) {
          _tmpMenuColor = null;
        } else {
          _tmpMenuColor = _cursor.getString(_cursorIndexOfMenuColor);
        }
        final String _tmpMenuTextColor;
        if (_cursor.isNull(_cursorIndexOfMenuTextColor)) {
          _tmpMenuTextColor = null;
        } else {
          _tmpMenuTextColor = _cursor.getString(_cursorIndexOfMenuTextColor);
        }
        final String _tmpContentColor;
        if (_cursor.isNull(_cursorIndexOfContentColor)) {
          _tmpContentColor = null;
        } else {
          _tmpContentColor = _cursor.getString(_cursorIndexOfContentColor);
        }
        final String _tmpContentTextColor;
        if (_cursor.isNull(_cursorIndexOfContentTextColor)) {
          _tmpContentTextColor = null;
        } else {
          _tmpContentTextColor = _cursor.getString(_cursorIndexOfContentTextColor);
        }
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        final String _tmpMenuHeaderImage;
        if (_cursor.isNull(_cursorIndexOfMenuHeaderImage)) {
          _tmpMenuHeaderImage = null;
        } else {
          _tmpMenuHeaderImage = _cursor.getString(_cursorIndexOfMenuHeaderImage);
        }
        final String _tmpLogo;
        if (_cursor.isNull(_cursorIndexOfLogo)) {
          _tmpLogo = null;
        } else {
          _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        }
        final boolean _tmpOnlyLogo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnlyLogo);
        // Any nonzero integer reads back as true. A stored 1 gives true, 0 gives false, and a 2
        // would also give true.
        _tmpOnlyLogo = _tmp != 0;
        final String _tmpLoadingImage;
        if (_cursor.isNull(_cursorIndexOfLoadingImage)) {
          _tmpLoadingImage = null;
        } else {
          _tmpLoadingImage = _cursor.getString(_cursorIndexOfLoadingImage);
        }
        final boolean _tmpVouchersUse;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVouchersUse);
        _tmpVouchersUse = _tmp_1 != 0;
        final boolean _tmpSearchUse;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSearchUse);
        _tmpSearchUse = _tmp_2 != 0;
        final boolean _tmpKeywordsUse;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfKeywordsUse);
        _tmpKeywordsUse = _tmp_3 != 0;
        final boolean _tmpAppShareUse;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfAppShareUse);
        _tmpAppShareUse = _tmp_4 != 0;
        final String _tmpGooglePlayUrl;
        if (_cursor.isNull(_cursorIndexOfGooglePlayUrl)) {
          _tmpGooglePlayUrl = null;
        } else {
          _tmpGooglePlayUrl = _cursor.getString(_cursorIndexOfGooglePlayUrl);
        }
        final String _tmpAppStoreUrl;
        if (_cursor.isNull(_cursorIndexOfAppStoreUrl)) {
          _tmpAppStoreUrl = null;
        } else {
          _tmpAppStoreUrl = _cursor.getString(_cursorIndexOfAppStoreUrl);
        }
        final boolean _tmpPhotoReporterUse;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPhotoReporterUse);
        _tmpPhotoReporterUse = _tmp_5 != 0;
        final String _tmpPhotoReporterEmail;
        if (_cursor.isNull(_cursorIndexOfPhotoReporterEmail)) {
          _tmpPhotoReporterEmail = null;
        } else {
          _tmpPhotoReporterEmail = _cursor.getString(_cursorIndexOfPhotoReporterEmail);
        }
        final boolean _tmpCollapsingHeader;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCollapsingHeader);
        _tmpCollapsingHeader = _tmp_6 != 0;
        final boolean _tmpShowAboutApp;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfShowAboutApp);
        _tmpShowAboutApp = _tmp_7 != 0;
        final boolean _tmpShowAdClose;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfShowAdClose);
        _tmpShowAdClose = _tmp_8 != 0;
        final boolean _tmpAdMobEnabled;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfAdMobEnabled);
        _tmpAdMobEnabled = _tmp_9 != 0;
        final String _tmpAndroidAdUnitId;
        if (_cursor.isNull(_cursorIndexOfAndroidAdUnitId)) {
          _tmpAndroidAdUnitId = null;
        } else {
          _tmpAndroidAdUnitId = _cursor.getString(_cursorIndexOfAndroidAdUnitId);
        }
        final String _tmpIosAdUnitId;
        if (_cursor.isNull(_cursorIndexOfIosAdUnitId)) {
          _tmpIosAdUnitId = null;
        } else {
          _tmpIosAdUnitId = _cursor.getString(_cursorIndexOfIosAdUnitId);
        }
        // List columns are rebuilt in two steps: the raw text is read (null for SQL NULL), then
        // passed to Converters.stringsFromString. Whether NULL becomes null or an empty list
        // depends on that converter.
        final ArrayList<String> _tmpLoginUrls;
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLoginUrls)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLoginUrls);
        }
        // Reverses Converters.stringFromStrings, which bind uses for loginUrls. The same pair also
        // handles fbLoginUrls and loginMethods below.
        _tmpLoginUrls = Converters.stringsFromString(_tmp_10);
        final ArrayList<String> _tmpFbLoginUrls;
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfFbLoginUrls)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfFbLoginUrls);
        }
        _tmpFbLoginUrls = Converters.stringsFromString(_tmp_11);
        final String _tmpCustomIntroPage;
        if (_cursor.isNull(_cursorIndexOfCustomIntroPage)) {
          _tmpCustomIntroPage = null;
        } else {
          _tmpCustomIntroPage = _cursor.getString(_cursorIndexOfCustomIntroPage);
        }
        final boolean _tmpLoginPage;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfLoginPage);
        _tmpLoginPage = _tmp_12 != 0;
        final ArrayList<String> _tmpLoginMethods;
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfLoginMethods)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfLoginMethods);
        }
        _tmpLoginMethods = Converters.stringsFromString(_tmp_13);
        final String _tmpLoginText;
        if (_cursor.isNull(_cursorIndexOfLoginText)) {
          _tmpLoginText = null;
        } else {
          _tmpLoginText = _cursor.getString(_cursorIndexOfLoginText);
        }
        final String _tmpLoginColor;
        if (_cursor.isNull(_cursorIndexOfLoginColor)) {
          _tmpLoginColor = null;
        } else {
          _tmpLoginColor = _cursor.getString(_cursorIndexOfLoginColor);
        }
        final String _tmpRegisterText;
        if (_cursor.isNull(_cursorIndexOfRegisterText)) {
          _tmpRegisterText = null;
        } else {
          _tmpRegisterText = _cursor.getString(_cursorIndexOfRegisterText);
        }
        final String _tmpRegisterColor;
        if (_cursor.isNull(_cursorIndexOfRegisterColor)) {
          _tmpRegisterColor = null;
        } else {
          _tmpRegisterColor = _cursor.getString(_cursorIndexOfRegisterColor);
        }
        final boolean _tmpAccountDeletionEnabled;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfAccountDeletionEnabled);
        _tmpAccountDeletionEnabled = _tmp_14 != 0;
        final String _tmpPinCode;
        if (_cursor.isNull(_cursorIndexOfPinCode)) {
          _tmpPinCode = null;
        } else {
          _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode);
        }
        final String _tmpFavoritesType;
        if (_cursor.isNull(_cursorIndexOfFavoritesType)) {
          _tmpFavoritesType = null;
        } else {
          _tmpFavoritesType = _cursor.getString(_cursorIndexOfFavoritesType);
        }
        final String _tmpFavoritesColor;
        if (_cursor.isNull(_cursorIndexOfFavoritesColor)) {
          _tmpFavoritesColor = null;
        } else {
          _tmpFavoritesColor = _cursor.getString(_cursorIndexOfFavoritesColor);
        }
        final boolean _tmpRegionNotificationsEnabled;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfRegionNotificationsEnabled);
        _tmpRegionNotificationsEnabled = _tmp_15 != 0;
        final ArrayList<NotificationRegion> _tmpNotificationRegions;
        final String _tmp_16;
        if (_cursor.isNull(_cursorIndexOfNotificationRegions)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getString(_cursorIndexOfNotificationRegions);
        }
        // Reverse of stringFromNotificationRegions in bind. The result is passed to the
        // constructor as an ArrayList.
        _tmpNotificationRegions = Converters.notificationRegionsFromString(_tmp_16);
        final String _tmpCss;
        if (_cursor.isNull(_cursorIndexOfCss)) {
          _tmpCss = null;
        } else {
          _tmpCss = _cursor.getString(_cursorIndexOfCss);
        }
        final Dialog _tmpDialog;
        final String _tmp_17;
        if (_cursor.isNull(_cursorIndexOfDialog)) {
          _tmp_17 = null;
        } else {
          _tmp_17 = _cursor.getString(_cursorIndexOfDialog);
        }
        // Rebuilds the Dialog from its stored text. A NULL column hands null to dialogFromString,
        // and that converter decides the result.
        _tmpDialog = Converters.dialogFromString(_tmp_17);
        final Advertisement _tmpAdvertisement;
        final String _tmp_18;
        if (_cursor.isNull(_cursorIndexOfAdvertisement)) {
          _tmp_18 = null;
        } else {
          _tmp_18 = _cursor.getString(_cursorIndexOfAdvertisement);
        }
        // A single Advertisement is restored here. The banners column just below holds a list of
        // the same type and uses the list converter instead.
        _tmpAdvertisement = Converters.advertisementFromString(_tmp_18);
        final ArrayList<Advertisement> _tmpBanners;
        final String _tmp_19;
        if (_cursor.isNull(_cursorIndexOfBanners)) {
          _tmp_19 = null;
        } else {
          _tmp_19 = _cursor.getString(_cursorIndexOfBanners);
        }
        _tmpBanners = Converters.advertisementsFromString(_tmp_19);
        final AppUser _tmpAppUser;
        final String _tmp_20;
        if (_cursor.isNull(_cursorIndexOfAppUser)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getString(_cursorIndexOfAppUser);
        }
        // The user object restored here is whatever appUserFromString builds from the text that
        // stringFromAppUser wrote in bind.
        _tmpAppUser = Converters.appUserFromString(_tmp_20);
        final ArrayList<Section> _tmpSections;
        final String _tmp_21;
        if (_cursor.isNull(_cursorIndexOfSections)) {
          _tmp_21 = null;
        } else {
          _tmp_21 = _cursor.getString(_cursorIndexOfSections);
        }
        // Sections is the last column converted; every value for the constructor is ready after
        // this step.
        _tmpSections = Converters.sectionsFromString(_tmp_21);
        // The fifty values are passed by position, so their order must match the AppData
        // constructor's parameter order exactly. Swapping two neighbouring String arguments, such
        // as headerColor and headerTextColor, would still compile but would store each value in
        // the other field.
        _result = new AppData(_tmpId,_tmpName,_tmpMenuType,_tmpMenuColumns,_tmpHeaderColor,_tmpHeaderTextColor,_tmpMenuColor,_tmpMenuTextColor,_tmpContentColor,_tmpContentTextColor,_tmpBgImage,_tmpMenuHeaderImage,_tmpLogo,_tmpOnlyLogo,_tmpLoadingImage,_tmpVouchersUse,_tmpSearchUse,_tmpKeywordsUse,_tmpAppShareUse,_tmpGooglePlayUrl,_tmpAppStoreUrl,_tmpPhotoReporterUse,_tmpPhotoReporterEmail,_tmpCollapsingHeader,_tmpShowAboutApp,_tmpShowAdClose,_tmpAdMobEnabled,_tmpAndroidAdUnitId,_tmpIosAdUnitId,_tmpLoginUrls,_tmpFbLoginUrls,_tmpCustomIntroPage,_tmpLoginPage,_tmpLoginMethods,_tmpLoginText,_tmpLoginColor,_tmpRegisterText,_tmpRegisterColor,_tmpAccountDeletionEnabled,_tmpPinCode,_tmpFavoritesType,_tmpFavoritesColor,_tmpRegionNotificationsEnabled,_tmpNotificationRegions,_tmpCss,_tmpDialog,_tmpAdvertisement,_tmpBanners,_tmpAppUser,_tmpSections);
      } else {
        // No row matched the id, so the caller receives null rather than an AppData with default
        // values.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned on every path, including when a
      // converter throws partway through the row.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this DAO calls Converters only through static methods, so it
  // asks the database for no converter instances.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
