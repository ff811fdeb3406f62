/*
 * Implements SeniorPasBranchesDao on a RoomDatabase, blocking on the calling thread. insert binds
 * a SeniorPasBranches into an INSERT OR REPLACE statement inside a transaction. get runs a
 * one-argument select and rebuilds the object from the cursor. Converters turn the branch list
 * into a text column and validTo into a nullable long on the way in, and back on the way out, so
 * each pair of converters must stay inverse to the other.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeniorPasBranchesDao_Impl implements SeniorPasBranchesDao {
  private final RoomDatabase __db;

  // Built once per DAO and reused for every insert; it prepares its statement from createQuery.
  private final EntityInsertionAdapter<SeniorPasBranches> __insertionAdapterOfSeniorPasBranches;

  public SeniorPasBranchesDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Bind indexes: 1 is id, 2 is branches, 3 is validTo.
    this.__insertionAdapterOfSeniorPasBranches = new EntityInsertionAdapter<SeniorPasBranches>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a second insert for the same id overwrites the earlier row, so the list
        // and validTo always come from the latest insert together.
        return "INSERT OR REPLACE INTO `senior_pas_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final SeniorPasBranches value) {
        // A SeniorPasBranches left at its default id of 0 is stored under region 0.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The branch list is stored as one JSON text column produced by Converters.
        _tmp = Converters.stringFromSeniorPasBranchList(value.getBranches());
        // A null string from the converter is bound as SQL NULL, which get reads back as null
        // before converting.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.fromDate(value.getValidTo());
        // A null validTo is stored as NULL, and get turns NULL back through toDate.
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final SeniorPasBranches seniorPasBranches) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, endTransaction runs without setTransactionSuccessful and the write is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeniorPasBranches.insert(seniorPasBranches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SeniorPasBranches get(final int regionId) {
    final String _sql = "SELECT * FROM senior_pas_branches WHERE id = ?";
    // Takes a statement from Room's pool with room for one argument; the finally block must
    // release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Fails rather than returning -1 when the table lacks one of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBranches = CursorUtil.getColumnIndexOrThrow(_cursor, "branches");
      final int _cursorIndexOfValidTo = CursorUtil.getColumnIndexOrThrow(_cursor, "validTo");
      final SeniorPasBranches _result;
      // The id is the key, so there is at most one row.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final ArrayList<SeniorPasBranch> _tmpBranches;
        final String _tmp;
        // Checking isNull first keeps a stored NULL as a null string for the converter instead of
        // reading it as text.
        if (_cursor.isNull(_cursorIndexOfBranches)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBranches);
        }
        _tmpBranches = Converters.seniorPasBranchListFromString(_tmp);
        final Date _tmpValidTo;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidTo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidTo);
        }
        _tmpValidTo = Converters.toDate(_tmp_1);
        _result = new SeniorPasBranches(_tmpId,_tmpBranches,_tmpValidTo);
      } else {
        // A region with no stored row yields null, not an empty object, so callers must check for
        // it.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled statement are freed here even when a converter throws while reading.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No converter instances need supplying, because Converters is only called through static
    // methods.
    return Collections.emptyList();
  }
}
