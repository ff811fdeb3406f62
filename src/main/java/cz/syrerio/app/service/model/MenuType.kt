/*
 * Integer menu layout codes: 0 drawer, 1 fullscreen, 2 tiles.
 */
package cz.syrerio.app.service.model

class MenuType {
    companion object {
        const val DRAWER = 0
        const val FULLSCREEN = 1
        const val TILES = 2
    }
}
