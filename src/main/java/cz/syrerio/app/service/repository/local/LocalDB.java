/*
 * Room database declaration that lists five entity tables and one DAO getter per table; Room
 * generates the concrete subclass and the DAO implementations. Converters applies to every entity
 * and DAO here, which is how the JSON and Date columns are stored.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranch;
import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao;

/**
 * Room compares version with the version stored on the device, so any change to an entity's
 * columns needs this number raised. exportSchema = false stops Room from writing schema JSON files
 * at build time.
 */
@Database(
        entities = {
                AppData.class,
                RodinnePasyBranch.class,
                RodinnePasyJmkBranch.class,
                SeniorPasBranch.class,
                SeniorPasIZS.class
        },
        version = 64,
        exportSchema = false
)
@TypeConverters({Converters.class})
public abstract class LocalDB extends RoomDatabase {

    public abstract AppDataDao appDataDao();
    public abstract RodinnePasyBranchesDao rodinnePasyBranchesDao();
    public abstract RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao();
    public abstract SeniorPasBranchesDao seniorPasBranchesDao();
    public abstract SeniorPasIZSDao seniorPasIZSDao();

}
