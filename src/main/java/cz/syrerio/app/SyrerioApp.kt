/*
 * Base application class: subclasses supply the version name, application ID and default activity,
 * and onCreate first records the instance and then sets up locale switching, release logging, the
 * date-time backport and a larger cursor window. The companion exposes that instance and a lenient
 * Gson.
 */
package cz.syrerio.app

import android.app.Application
import android.database.CursorWindow
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.threetenabp.AndroidThreeTen
import com.yariksoffice.lingver.Lingver
import cz.syrerio.app.utils.gson.JsonDateDeserializer
import cz.syrerio.app.utils.gson.JsonString
import cz.syrerio.app.utils.gson.JsonStringDeserializer
import cz.syrerio.app.utils.timber.ReleaseTree
import timber.log.Timber
import java.util.Date

abstract class SyrerioApp : Application() {

    companion object {

        @JvmStatic
        lateinit var instance: SyrerioApp
            private set

        /**
         * Gson s deserializéry pro JsonString a Date
         */
        @JvmStatic
        val gson: Gson
            get() {
                // Each read builds a fresh Gson with both deserializers registered.
                return GsonBuilder()
                    .registerTypeAdapter(JsonString::class.java, JsonStringDeserializer())
                    .registerTypeAdapter(Date::class.java, JsonDateDeserializer())
                    .setLenient()
                    .create()
            }
    }

    val fileProviderAuthority: String
        get() = "$applicationId.fileprovider"

    abstract val versionName: String
    abstract val applicationId: String

    abstract val defaultActivityClass: Class<*>

    override fun onCreate() {
        super.onCreate()
        instance = this
        Lingver.init(this)
        initTimber()
        AndroidThreeTen.init(this) // inicializuje backport java8 Date & Time API
        setCursorWindowSize()
    }

    private fun initTimber() {
        Timber.plant(ReleaseTree())
    }

    private fun setCursorWindowSize() {
        try {
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            // Writes the static field through a null receiver, setting it to 128 * 1024 * 1024 =
            // 134,217,728 bytes; any failure is only logged, never rethrown.
            field[null] = 128 * 1024 * 1024
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
