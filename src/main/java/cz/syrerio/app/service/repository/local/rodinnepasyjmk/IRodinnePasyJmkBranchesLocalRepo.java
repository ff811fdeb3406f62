/*
 * Contract for the local store of RodinnePasyJmkBranches keyed by region id, with reads as an
 * Observable and synchronous writes.
 */
package cz.syrerio.app.service.repository.local.rodinnepasyjmk;

import cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches;

import io.reactivex.Observable;

public interface IRodinnePasyJmkBranchesLocalRepo {

    Observable<RodinnePasyJmkBranches> getRodinnePasyJmkBranches(String regionId);

    void setRodinnePasyJmkBranches(String regionId, RodinnePasyJmkBranches rodinnePasyJmkBranches);
}
