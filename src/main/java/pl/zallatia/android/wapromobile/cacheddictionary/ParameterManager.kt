/*
 * Reads named parameters as text from dbo_Parameter on every call and converts them to numbers or
 * flags. The given default is used when firstString yields no value.
 */
package pl.zallatia.android.wapromobile.cacheddictionary

import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.repository.database
import pl.zallatia.android.wapromobile.repository.firstString

object ParameterManager {
    @JvmStatic
    fun getInteger(parameter: ParameterType): Int? = value(parameter)?.toInt()

    @JvmStatic
    fun getInteger(parameter: ParameterType, default: Int): Int = getInteger(parameter) ?: default

    @JvmStatic
    fun getBoolean(parameter: ParameterType, default: Boolean): Boolean = value(parameter)?.let { it == "1" || it.equals("true", true) } ?: default

    private fun value(parameter: ParameterType): String? =
        database(null).firstString("SELECT Value FROM dbo_Parameter WHERE Name=?", parameter.name)
}
