/*
 * Declares the two operations on table senior_pas_izs: a whole-row upsert keyed by id, and a
 * lookup of the single row whose id equals a region id.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList;

@Dao
public interface SeniorPasIZSDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SeniorPasIZSList seniorPasIZSList);

    @Query("SELECT * FROM senior_pas_izs WHERE id = :regionId")
    SeniorPasIZSList get(int regionId);
}
