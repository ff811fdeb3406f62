/*
 * Card record holding region id and name, holder details and an optional expiry date.
 */
package cz.syrerio.app.service.model.custom.seniorpas

import java.util.Date

data class SeniorPasData(
        val number: String,
        val region: Int,
        val regionName: String,
        val firstname: String,
        val surname: String,
        val birthYear: Int,
        val validTo: Date?
) {

    /**
     * Joins the two names with one space, so "A" and "B" give "A B".
     */
    fun getFullName(): String {
        return "$firstname $surname"
    }
}
