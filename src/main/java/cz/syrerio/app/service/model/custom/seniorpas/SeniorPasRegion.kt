/*
 * Gson model of a region with an integer id, an optional name and an optional list of districts.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import com.google.gson.annotations.SerializedName

data class SeniorPasRegion(@SerializedName("id") val id: Int,
                           @SerializedName("name") val name: String?,
                           @SerializedName("districts") val districts: ArrayList<SeniorPasDistrict>?)
