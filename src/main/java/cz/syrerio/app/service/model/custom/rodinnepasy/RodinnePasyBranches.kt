/*
 * Holds a Gson-mapped nullable list of branches, plus an id defaulting to "0" and a validity date.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import com.google.gson.annotations.SerializedName
import java.util.Date

data class RodinnePasyBranches(
        var id: String = "0",
        @SerializedName("branches") val branches: ArrayList<RodinnePasyBranch>?,
        var validTo: Date?
)
