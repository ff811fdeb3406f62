/*
 * Gson-mapped nullable lists of regions and categories, with a mutable validTo date that Gson
 * matches by field name.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

import java.util.Date

data class SeniorPasInfo(
        @SerializedName("regions")
        val regions: ArrayList<SeniorPasRegion>?,

        @SerializedName("categories")
        val categories: ArrayList<SeniorPasCategory>?,

        var validTo: Date?)
