/*
 * Maps one keyword to a mutable list of SearchArticleItem section and article ID pairs.
 */
package cz.syrerio.app.service.model

data class SearchKeywordItem(
    val keyword: String,
    val articleItems: ArrayList<SearchArticleItem>
)
