/*
 * Nullable izs list plus a mutable id (default 0) and validTo, which Gson matches by field name.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

import java.util.Date

data class SeniorPasIZSList(
        var id: Int = 0,

        @SerializedName("izs")
        val izs: ArrayList<SeniorPasIZS>?,

        var validTo: Date?)
