/*
 * Wraps RodinnePasyBranchesDao. Reads are deferred into an Observable, and each write stamps the
 * entity with its region id and a validTo date before replacing the stored row.
 */
package cz.syrerio.app.service.repository.local.rodinnepasy;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;
import cz.syrerio.app.utils.DateHelper;

import io.reactivex.Observable;

public class RodinnePasyBranchesLocalRepo implements IRodinnePasyBranchesLocalRepo {

    private final RodinnePasyBranchesDao rodinnePasyBranchesDao;

    public RodinnePasyBranchesLocalRepo(RodinnePasyBranchesDao rodinnePasyBranchesDao) {
        this.rodinnePasyBranchesDao = rodinnePasyBranchesDao;
    }

    @Override
    public Observable<RodinnePasyBranches> getRodinnePasyBranches(String regionId) {
        // The query runs on subscription, and a missing row makes the Observable fail under RxJava
        // 2.
        return Observable.fromCallable(() -> rodinnePasyBranchesDao.get(regionId));
    }

    @Override
    public void setRodinnePasyBranches(String regionId, RodinnePasyBranches rodinnePasyBranches) {
        // The caller's object is changed in place, so its id and validTo are overwritten even if
        // the insert later fails.
        rodinnePasyBranches.setId(regionId);
        rodinnePasyBranches.setValidTo(DateHelper.getStartDateOfTheNextDay());
        rodinnePasyBranchesDao.insert(rodinnePasyBranches);
    }
}
