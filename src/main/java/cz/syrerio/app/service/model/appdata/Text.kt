package cz.syrerio.app.service.model.appdata

/**
 * Text content of a section or article.
 */
class Text : SectionContent()
