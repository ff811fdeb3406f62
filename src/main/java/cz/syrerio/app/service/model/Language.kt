/*
 * Enum of eight language codes; ordinal order runs from CS to DE.
 */
package cz.syrerio.app.service.model

/**
 * Jazykové mutace
 */
enum class Language {
    CS,
    SK,
    EN,
    RU,
    VI,
    PL,
    ES,
    DE
}
