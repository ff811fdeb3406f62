/*
 * Plain holder for number, region, family name, kids' years and expiry values, without Gson
 * annotations.
 */
package cz.syrerio.app.service.model.custom.rodinnepasy

import java.util.Date

data class RodinnePasyData(
        val number: String,
        val region: String,
        val regionName: String,
        val familyName: String,
        val kidsYears: ArrayList<Int>,
        val expires: String?,
        val validTo: Date?
)
