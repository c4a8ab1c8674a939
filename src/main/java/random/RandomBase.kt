package random

import java.io.Serializable

public abstract class RandomBase {

    /** Generates a signed `INT` random number. */
    public open fun nextInt2(): Int = nextBits(32)

    /** Generates a signed `LONG` random number. */
    public open fun nextLong2(): Long {
        // The low half is sign-extended when added, so a negative low half lowers the upper word
        // by one. For example, high 1 and low -1 gives 0xFFFFFFFF.
        return (nextInt2().toLong() shl 32) + nextInt2()
    }

    /** Generates an `INT` random number with [bitCount] number of least-significant bits for the output. */
    public abstract fun nextBits(bitCount: Int): Int

    /** Serializable shared instance that forwards every call to the platform generator. */
    public companion object : RandomBase(), Serializable {
        private val platformInstance: RandomBase = sb.b_2.a.b()

        /**
         * Every member is forwarded, so the base defaults never run on this instance.
         */
        override fun nextBits(bitCount: Int): Int = platformInstance.nextBits(bitCount)
        override fun nextInt2(): Int = platformInstance.nextInt2()
        override fun nextLong2(): Long = platformInstance.nextLong2()
    }
}
