/*
 * Room access to rodinne_pasy_branches by region id. Insert replaces an existing row with the same
 * id, and get returns null when none matches.
 */
package cz.syrerio.app.service.repository.local.rodinnepasy;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;

@Dao
public interface RodinnePasyBranchesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RodinnePasyBranches rodinnePasyBranches);

    @Query("SELECT * FROM rodinne_pasy_branches WHERE id = :regionId")
    RodinnePasyBranches get(String regionId);
}
