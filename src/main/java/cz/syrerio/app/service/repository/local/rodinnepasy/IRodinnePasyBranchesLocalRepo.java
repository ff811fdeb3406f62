/*
 * Contract for the local store of RodinnePasyBranches keyed by region id, with reads as an
 * Observable and synchronous writes.
 */
package cz.syrerio.app.service.repository.local.rodinnepasy;

import cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches;

import io.reactivex.Observable;

public interface IRodinnePasyBranchesLocalRepo {

    Observable<RodinnePasyBranches> getRodinnePasyBranches(String regionId);

    void setRodinnePasyBranches(String regionId, RodinnePasyBranches rodinnePasyBranches);
}
