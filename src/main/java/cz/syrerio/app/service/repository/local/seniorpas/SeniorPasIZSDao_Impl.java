/*
 * Implements SeniorPasIZSDao on a RoomDatabase, blocking on the calling thread. insert writes a
 * SeniorPasIZSList through an INSERT OR REPLACE statement inside a transaction. get reads at most
 * one row back into a new object. The IZS list goes to and from a text column, and validTo to and
 * from a nullable long, through paired Converters methods that must stay inverse to each other.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeniorPasIZSDao_Impl implements SeniorPasIZSDao {
  private final RoomDatabase __db;

  // Created once in the constructor and reused by every insert call.
  private final EntityInsertionAdapter<SeniorPasIZSList> __insertionAdapterOfSeniorPasIZSList;

  public SeniorPasIZSDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes: 1 is id, 2 is izs, 3 is validTo.
    this.__insertionAdapterOfSeniorPasIZSList = new EntityInsertionAdapter<SeniorPasIZSList>(__db) {
      @Override
      protected String createQuery() {
        // For an id already present, the old row is replaced whole, so izs and validTo are never
        // mixed from two inserts.
        return "INSERT OR REPLACE INTO `senior_pas_izs` (`id`,`izs`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final SeniorPasIZSList value) {
        // The id of the entity is the region key that get later searches by.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The IZS list is stored as one JSON text column produced by Converters.
        _tmp = Converters.stringFromSeniorPasIZSList(value.getIzs());
        // A null converted list is bound as NULL rather than as a string.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.fromDate(value.getValidTo());
        // A missing validTo is stored as NULL and comes back from get as whatever toDate gives for
        // null.
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final SeniorPasIZSList seniorPasIZSList) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, for example when insert throws, endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeniorPasIZSList.insert(seniorPasIZSList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SeniorPasIZSList get(final int regionId) {
    final String _sql = "SELECT * FROM senior_pas_izs WHERE id = ?";
    // Pooled statement with a single argument slot; it is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Throws instead of returning -1 when the column is missing from the table.
      final int _cursorIndexOfIzs = CursorUtil.getColumnIndexOrThrow(_cursor, "izs");
      final int _cursorIndexOfValidTo = CursorUtil.getColumnIndexOrThrow(_cursor, "validTo");
      final SeniorPasIZSList _result;
      // The id is the key, so there is at most one row.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final ArrayList<SeniorPasIZS> _tmpIzs;
        final String _tmp;
        // A NULL column is passed to the converter as null instead of being read as text.
        if (_cursor.isNull(_cursorIndexOfIzs)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfIzs);
        }
        _tmpIzs = Converters.seniorPasIZSListFromString(_tmp);
        final Date _tmpValidTo;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidTo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidTo);
        }
        _tmpValidTo = Converters.toDate(_tmp_1);
        // Arguments follow the constructor order id, izs, validTo.
        _result = new SeniorPasIZSList(_tmpId,_tmpIzs,_tmpValidTo);
      } else {
        // Null when the region has no stored row; callers must handle it.
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when reading or converting fails, so the cursor and statement are never leaked.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty, because Converters is used only through static calls and needs no instances.
    return Collections.emptyList();
  }
}
