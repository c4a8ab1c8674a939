/*
 * Clears tid data by calling deleteAll on the identity tid data source taken from the service
 * locator.
 */
package identity.tid

import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import optout.PrivateOptOutConfiguration as OptOutConfiguration

internal class IdentityTidLookup(private val locator: ServiceLocator?) {

    /**
     * Resolved on each access; a null locator or a non-Updater entry yields null.
     */
    private val tidDataSource get() =
        locator?.locate(ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE)
                as? Updater<*, *>

    suspend operator fun invoke(event : OptOutConfiguration): Result<Boolean, MxoException>? {
        // With no data source, nothing is deleted and null is returned.
        return tidDataSource?.let { clearUserProfile(it) }
    }

    private suspend fun clearUserProfile(tidDataSource : Updater<*, *>): Result<Boolean, MxoException>? {
        return tidDataSource.deleteAll()
    }
}
