package random

/** Returns a [RandomBase] seeded with the given [seed]. The same [seed] gives
 * the same sequence of numbers.
 */
public fun fromSeed(seed: Int): RandomBase = XorWowRandom(seed, seed shr 31)

/** Takes [bitCount] number of upper bits from the given 32-bit integer and
 * returns them in the least significant bits, setting the remaining upper bits
 * to zero.
 */
internal fun Int.takeUpperBits(bitCount: Int): Int =
    (this ushr (32 - bitCount)) and (-bitCount).shr(31)
