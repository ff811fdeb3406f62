package cz.syrerio.app

import cz.syrerio.app.view.activity.StartActivity

/**
 * The concrete app of this module.
 */
open class StartApp : SyrerioApp() {
    /**
     * Fixed identity of this module, overriding the values declared in SyrerioApp.
     */
    override val versionName = "1.0"
    override val applicationId = "cz.syrerio.app"
    override val defaultActivityClass: Class<*> = StartActivity::class.java
}
