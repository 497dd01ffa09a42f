/*
 * Marks a type description that carries only annotations, through Annotated.
 */
package reflect

interface ReflectType : Annotated
