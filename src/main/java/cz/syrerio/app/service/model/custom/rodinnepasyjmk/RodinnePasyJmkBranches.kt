/*
 * Wraps a nullable branch list read from the branches key, together with an id (declared default
 * "0") and a validTo date.
 */
package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Date

data class RodinnePasyJmkBranches (
    var id: String = "0",
    @SerializedName("branches")
    val branches: ArrayList<RodinnePasyJmkBranch>?,
    var validTo: Date?
)
