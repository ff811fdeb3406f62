/*
 * Pairs a section ID with an article ID for search results.
 */
package cz.syrerio.app.service.model

data class SearchArticleItem(
    val sectionId: Int,
    val articleId: Int
)
