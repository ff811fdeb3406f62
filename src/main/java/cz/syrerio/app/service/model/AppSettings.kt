package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Settings a host app passes to LoadingActivity through BaseActivity.getAppSettings; it carries
 * no values yet and travels as an Intent extra.
 */
class AppSettings : Serializable
