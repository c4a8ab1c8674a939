/*
 * Gives each thread its own java.util.Random, created on that thread's first call to getRandom.
 */
package random

import java.util.Random

public class DefaultRandom : AbstractRandom() {
    // one generator per thread
    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun getRandom(): Random = implStorage.get()
}
