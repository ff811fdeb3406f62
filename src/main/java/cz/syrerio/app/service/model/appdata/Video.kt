package cz.syrerio.app.service.model.appdata

/**
 * Video content of a section or article.
 */
class Video : SectionContent()
