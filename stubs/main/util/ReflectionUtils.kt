// Stand-in for the HTTP client's internal reflection helper that net/ralmero calls.
package util

object ReflectionUtils {
    /** The value of the first field named [fieldName] up the class chain of [instance], if it has type [fieldType]. */
    fun <T> readFieldOrNull(instance: Any, fieldType: Class<T>, fieldName: String): T? {
        var c: Class<*> = instance.javaClass
        while (c != Any::class.java) {
            try {
                val field = c.getDeclaredField(fieldName)
                field.isAccessible = true
                val value = field.get(instance)
                return if (fieldType.isInstance(value)) fieldType.cast(value) else null
            } catch (_: NoSuchFieldException) {
            }
            c = c.superclass
        }
        if (fieldName != "delegate") {
            val delegate = readFieldOrNull(instance, Any::class.java, "delegate")
            if (delegate != null) return readFieldOrNull(delegate, fieldType, fieldName)
        }
        return null
    }
}
