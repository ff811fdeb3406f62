/*
 * Holder with no Gson annotations for a number, region fields, family name, kidsYears list, and
 * expiry both as a string and as a Date.
 */
package cz.syrerio.app.service.model.custom.rodinnepasyjmk

import java.util.ArrayList
import java.util.Date

data class RodinnePasyJmkData (
    val number: String,
    val region: String,
    val regionName: String,
    val familyName: String,
    val kidsYears: ArrayList<Int>,
    val expires: String?,
    val validTo: Date?
)
