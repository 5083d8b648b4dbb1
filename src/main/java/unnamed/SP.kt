package unnamed

import android.content.Context
import com.vallatro.proparking.global.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A string stored under [key] in the app's SharedPreferences, read and written on every access.
 */
class SP(private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {

    private val prefs get() = App.CONTEXT.getSharedPreferences("proparking", Context.MODE_PRIVATE)

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(key, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
