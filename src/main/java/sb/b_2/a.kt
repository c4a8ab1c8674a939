package sb.b_2

import random.DefaultRandom
import random.RandomBase

/**
 * Gives the platform's generator that [RandomBase]'s shared instance forwards to.
 */
object a {
    fun b(): RandomBase = DefaultRandom()
}
