/*
 * String tags that tell favourite items apart: article or recipe.
 */
package cz.syrerio.app.service.model

class FavoritesType {
    companion object {
        const val ARTICLE = "article"
        const val RECIPE = "recipe"
    }
}
