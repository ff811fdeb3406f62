/*
 * Implements RodinnePasyBranchesDao directly on a RoomDatabase over the rodinne_pasy_branches
 * table. Writes go through one EntityInsertionAdapter that maps id, branches and validTo onto the
 * three placeholders of an INSERT OR REPLACE. Reads bind the region id into a pooled query and
 * rebuild the entity column by column. Branch lists are stored as a string and validTo as a long,
 * both converted through Converters in each direction.
 */
package cz.syrerio.app.service.repository.local.rodinnepasy;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RodinnePasyBranchesDao_Impl implements RodinnePasyBranchesDao {
  private final RoomDatabase __db;

  // Built once in the constructor and shared by every insert call.
  private final EntityInsertionAdapter<RodinnePasyBranches> __insertionAdapterOfRodinnePasyBranches;

  public RodinnePasyBranchesDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRodinnePasyBranches = new EntityInsertionAdapter<RodinnePasyBranches>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE makes a second insert with the same id overwrite the earlier row, matching
        // the DAO's REPLACE strategy.
        return "INSERT OR REPLACE INTO `rodinne_pasy_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final RodinnePasyBranches value) {
        // Placeholders are 1-based and follow the column order id, branches, validTo, and each
        // null value binds SQL NULL instead of failing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final String _tmp;
        _tmp = Converters.stringFromRodinnePasyBranchList(value.getBranches());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.fromDate(value.getValidTo());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final RodinnePasyBranches rodinnePasyBranches) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRodinnePasyBranches.insert(rodinnePasyBranches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RodinnePasyBranches get(final String regionId) {
    final String _sql = "SELECT * FROM rodinne_pasy_branches WHERE id = ?";
    // The statement comes from a shared pool and must be released in finally after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null region id binds NULL, and because id = NULL is never true in SQL, no row matches and
    // get returns null.
    if (regionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping holds whatever order SELECT * returns, and a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBranches = CursorUtil.getColumnIndexOrThrow(_cursor, "branches");
      final int _cursorIndexOfValidTo = CursorUtil.getColumnIndexOrThrow(_cursor, "validTo");
      final RodinnePasyBranches _result;
      // Only the first row is read, and an empty result gives null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final ArrayList<RodinnePasyBranch> _tmpBranches;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBranches)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBranches);
        }
        // A NULL branches column is still passed to the converter, so what it becomes depends on
        // Converters.
        _tmpBranches = Converters.rodinnePasyBranchListFromString(_tmp);
        final Date _tmpValidTo;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidTo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidTo);
        }
        _tmpValidTo = Converters.toDate(_tmp_1);
        _result = new RodinnePasyBranches(_tmpId,_tmpBranches,_tmpValidTo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
