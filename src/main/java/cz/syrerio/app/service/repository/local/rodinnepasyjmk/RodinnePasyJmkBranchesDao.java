/*
 * Room access to rodinne_pasy_jmk_branches by region id. Insert replaces an existing row with the
 * same id, and get returns null when no row matches.
 */
package cz.syrerio.app.service.repository.local.rodinnepasyjmk;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;

@Dao
public interface RodinnePasyJmkBranchesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RodinnePasyJmkBranches rodinnePasyJmkBranches);

    @Query("SELECT * FROM rodinne_pasy_jmk_branches WHERE id = :regionId")
    RodinnePasyJmkBranches get(String regionId);
}
