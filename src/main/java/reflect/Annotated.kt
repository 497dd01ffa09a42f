/*
 * Exposes a list of annotations; ReflectClass, ReflectFunction and ReflectType all extend it.
 */
package reflect

interface Annotated {
    val annotations: List<Annotation>
}
