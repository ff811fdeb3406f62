package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Categories may be null; validTo is mutable and has no annotation, so it is matched by field
 * name.
 */
data class RodinnePasyJmkInfo(
        @SerializedName("categories") val categories: ArrayList<RodinnePasyJmkCategory>?,
        var validTo: Date?
)
