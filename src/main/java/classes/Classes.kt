/*
 * Converts between c_2 values and Java Class objects with unchecked casts; the two c_2 extensions
 * read the class from d_2.a(), and toKotlinClass wraps a Class through w_2.b.
 */
package classes

import kotlin.jvm.internal.d_2
import kotlin.jvm.internal.w_2

import reflect.c_2

@Suppress("UNCHECKED_CAST")
fun <T : Any> c_2<T>.toJavaClass(): Class<T> =
    (this as d_2).a() as Class<T>

/**
 * Returns the boxed class for a primitive type, otherwise the class itself.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> c_2<T>.toJavaObjectType(): Class<T> {
    val thisClass = (this as d_2).a() as Class<T>
    // Reference types return unchanged; a primitive such as int is replaced by its wrapper,
    // java.lang.Integer, matched by the primitive's name.
    if (!thisClass.isPrimitive) {
        return thisClass
    }
    return when (thisClass.name) {
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "long" -> java.lang.Long::class.java
        "void" -> java.lang.Void::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float" -> java.lang.Float::class.java
        "short" -> java.lang.Short::class.java
        else -> thisClass
    } as Class<T>
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Class<T>.toKotlinClass(): c_2<T> =
    w_2.b(this) as c_2<T>
