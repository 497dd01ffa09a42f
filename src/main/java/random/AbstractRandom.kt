package random

import kotlin.random.Random

/**
 * An abstract [Random] delegating all calls to [getRandom].
 */
abstract class AbstractRandom : Random() {

    /**
     * Each call fetches the generator again, so every draw goes to whatever instance this returns
     * at that moment.
     */
    abstract fun getRandom(): java.util.Random

    /**
     * Keeps the top bitCount bits of one 32-bit draw; bitCount 0 yields 0.
     */
    override fun nextBits(bitCount: Int): Int =
            takeUpperBits(getRandom().nextInt(), bitCount)

    override fun nextBoolean(): Boolean =
            getRandom().nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        getRandom().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = getRandom().nextDouble()

    override fun nextFloat(): Float = getRandom().nextFloat()

    override fun nextInt(): Int = getRandom().nextInt()

    override fun nextLong(): Long = getRandom().nextLong()

    /**
     * Returns a random non-negative [Int] number less than [until].
     */
    override fun nextInt(until: Int): Int {
        // A non-positive until makes java.util.Random throw IllegalArgumentException.
        return getRandom().nextInt(until)
    }
}
