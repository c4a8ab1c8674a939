/*
 * Generates xorwow numbers from five words of shifting state plus a counter raised by 362437 on
 * each call. The two-seed constructor derives all six values from the seeds.
 */
package random

import java.io.Serializable

/** Implements the `xorwow` pseudo random number generator algorithm.
 */
internal class XorWowRandom internal constructor(
    private var s0: Int,
    private var s1: Int,
    private var s2: Int,
    private var s3: Int,
    private var v: Int,
    private var addend: Int
) : RandomBase(), Serializable {

    constructor(seed1: Int, seed2: Int) : this(
        seed1, seed2,
        0, 0,
        seed1.inv(), seed1 shl 10 xor (seed2 ushr 4)
    )

    /**
     * Through the two-seed constructor this check always passes, since s0 is seed1 and v is its
     * inverse and both cannot be zero. The 64 discarded calls then advance the state past its
     * seed-derived start.
     */
    init {
        require(
            s0 or s1 or s2 or s3 or v != 0
        ) { "Initial state must have at least one non-zero element." }

        // discard the first outputs to mix the initial state
        repeat(64) { nextInt2() }
    }

    override fun nextInt2(): Int {
        var t = s0
        t = t xor (t ushr 2)
        s0 = s1
        s1 = s2
        s2 = s3
        val v0 = v
        s3 = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t
        addend += 362437
        return t + addend
    }

    override fun nextBits(bitCount: Int): Int = nextInt2().takeUpperBits(bitCount)

    private companion object
}
