/*
 * Declares a suspending count of interactions that reports an Int or an MxoException through
 * Result, on a type that is also an Updater of DelayedCustomerInteractionEntity.
 */
package app.interaction.exchange

import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result

/**
 * Counts interactions for the given [SiteKey], [Thinstance] and [Touchpoint].
 */
internal interface InteractionCounter : Updater<DelayedCustomerInteractionEntity, TextToken> {

    suspend fun countInteractions(siteKey: SiteKey?, thinstance: Thinstance?, touchpoint: Touchpoint?): Result<Int, MxoException>
}
