/*
 * Room access to the app_data table, where insert replaces any row with the same key and both
 * reads look up by id.
 */
package cz.syrerio.app.service.repository.local.appdata;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.appdata.AppData;

@Dao
public interface AppDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppData appData);

    @Query("SELECT * FROM app_data WHERE id = :appCode")
    AppData get(int appCode);

    /**
     * Gives null when no row has this id, which AppDataLocalRepo.appDataExist treats as absent.
     */
    @Query("SELECT name FROM app_data WHERE id = :appCode")
    String getName(int appCode);
}
