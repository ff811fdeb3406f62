package cz.syrerio.app.service.model.appdata

/**
 * Image content of a section or article.
 */
class Image : SectionContent()
