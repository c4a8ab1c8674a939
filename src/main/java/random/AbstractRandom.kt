package random

import java.util.Random

/**
 * A [RandomBase] that takes its numbers from the [Random] returned by [getRandom].
 */
public abstract class AbstractRandom : RandomBase() {

    /**
     * bitCount must be in 0..32. A bitCount of 0 yields 0 because of the mask in takeUpperBits.
     */
    open override fun nextBits(bitCount: Int): Int {
        return getRandom().nextInt().takeUpperBits(bitCount)
    }

    /**
     * Reads the whole Int directly rather than going through nextBits(32).
     */
    open override fun nextInt2(): Int {
        return getRandom().nextInt()
    }

    open override fun nextLong2(): Long {
        return getRandom().nextLong()
    }

    public abstract fun getRandom(): Random
}
