/*
 * Names the section type strings used to identify each kind of section.
 */
package cz.syrerio.app.service.model

class SectionType {
    companion object {
        const val PAGE = "page"
        const val ARTICLES = "articles"
        const val GPS = "gps"
        const val GALLERY = "gallery"
        const val RSS = "rss"
        const val LINK = "link"
        const val FORM = "form"
        const val PROGRAM = "program"
        const val QR = "qr"
        const val MY_PROGRAM = "myProgram"
        const val FAVORITES = "favorites"
        const val CUSTOM = "custom"
        const val VOUCHERS = "vouchers"

        @JvmField
        val REFRESHABLE_SECTIONS: ArrayList<String> = arrayListOf(PAGE, ARTICLES, GALLERY, RSS, LINK, FORM, FAVORITES, CUSTOM)
    }
}
