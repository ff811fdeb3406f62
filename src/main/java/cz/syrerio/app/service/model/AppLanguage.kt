/*
 * Pairs an integer appCode with one of the Language enum values.
 */
package cz.syrerio.app.service.model

data class AppLanguage(
    val appCode: Int,
    val language: Language
)
