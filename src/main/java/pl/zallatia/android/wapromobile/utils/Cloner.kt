/*
 * Makes a deep copy by writing the object with Java serialization into a byte array and reading it
 * back. The value and everything it references must be Serializable, otherwise writeObject throws
 * NotSerializableException.
 */
package pl.zallatia.android.wapromobile.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Głęboka kopia obiektu przez serializację.
 */
object Cloner {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> clone(value: T): T {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
    }
}
