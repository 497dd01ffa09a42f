/*
 * Draws every value from the java.util.Random that implStorage.get() returns at that moment.
 */
package random

class StorageBackedRandom : AbstractRandom() {

    private val implStorage = PointSink<java.util.Random>()

    override fun getRandom(): java.util.Random = implStorage.get()
}
