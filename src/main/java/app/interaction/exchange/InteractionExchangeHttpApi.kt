/*
 * Declares a memberless subtype of InteractionExchange that adds nothing to its contract.
 */
package app.interaction.exchange

internal interface InteractionExchangeHttpApi : InteractionExchange
