package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Row of table senior_pas_branches: the branch list of one region with its own validTo; id
 * defaults to zero and validTo carries no SerializedName, so both are set locally.
 */
data class SeniorPasBranches(
        var id: Int = 0,
        @SerializedName("branches") val branches: ArrayList<SeniorPasBranch>?,
        var validTo: Date?
)
