/*
 * Wraps RodinnePasyJmkBranchesDao. Reads are deferred into an Observable, and each write stamps
 * the entity with its region id and a validTo date before replacing the stored row.
 */
package cz.syrerio.app.service.repository.local.rodinnepasyjmk;

import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;
import cz.syrerio.app.utils.DateHelper;

import io.reactivex.Observable;

public class RodinnePasyJmkBranchesLocalRepo implements IRodinnePasyJmkBranchesLocalRepo {

    private final RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao;

    public RodinnePasyJmkBranchesLocalRepo(RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao) {
        this.rodinnePasyJmkBranchesDao = rodinnePasyJmkBranchesDao;
    }

    @Override
    public Observable<RodinnePasyJmkBranches> getRodinnePasyJmkBranches(String regionId) {
        // The query runs on subscription, and a missing row makes the Observable fail under RxJava
        // 2, which rejects null.
        return Observable.fromCallable(() -> rodinnePasyJmkBranchesDao.get(regionId));
    }

    @Override
    public void setRodinnePasyJmkBranches(String regionId, RodinnePasyJmkBranches rodinnePasyJmkBranches) {
        // The caller's object is changed in place, so its id and validTo are overwritten even if
        // the insert later fails.
        rodinnePasyJmkBranches.setId(regionId);
        rodinnePasyJmkBranches.setValidTo(DateHelper.getStartDateOfTheNextDay());
        rodinnePasyJmkBranchesDao.insert(rodinnePasyJmkBranches);
    }
}
