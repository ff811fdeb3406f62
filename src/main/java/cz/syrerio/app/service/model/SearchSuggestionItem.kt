/*
 * Carries one search suggestion: its text, with section and article ids.
 */
package cz.syrerio.app.service.model

data class SearchSuggestionItem(
    val sectionId: Int,
    val articleId: Int,
    val text: String,
    val articleNameLength: Int
)
