package upgrade

/** One step of upgrading the SDK's stored data, run at start before the SDK is used. */
interface Upgrade {
    suspend fun execute()
}
