package cz.syrerio.app.service.model.appdata.interfaces

/**
 * Content that belongs to an article and is ordered within it.
 */
interface ArticleContent {
    val articleId: Int
    val order: Int
}
