/*
 * Wraps another exchange and, when it answers DelayData, saves the interaction through
 * InteractionCounter.upsert and returns the outcome of that save instead. Any other result of the
 * wrapped exchange is returned unchanged. persist reads the store state once, builds an entity
 * with buildEntity from the interaction plus server config, endpoint info and credentials, and
 * saves it with saveEntity. Property entities are split into one saved entity per property, and
 * all failed saves are gathered into one combined failure.
 */
package app.interaction.exchange

import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.credentials
import app.config.endpointInfo
import app.config.serverConfig
import app.diagnostics.InteractionLogMessage
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.Result
import com.zalbetia.mxo.internal.runtime.Properties
import java.util.Date
import kotlinx.coroutines.CancellationException

internal class InteractionExchangeDelayed(
    private val exchange: InteractionExchange,
    private val dataSource: InteractionCounter,
    private val store: Store<MapState>,
    private val logger: Logger2
) : InteractionExchange {

    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            exchange.execute(interaction).let { result ->
                if (result == BrandInteractionData.DelayData) {
                    // The value logged and returned here is the outcome of persist, either
                    // DelayData or FailureData, not the DelayData of the wrapped exchange.
                    persist(interaction).also {
                        logger.logInteractionResult(InteractionLogMessage.DELAYED_SAVE_RESULT, null, interaction.interaction, it)
                    }
                } else {
                    result
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of
            // becoming FailureData.
            throw e
        } catch (e: Throwable) {
            logger.log(e)
            BrandInteractionData.FailureData(e)
        }
    }

    /**
     * Yields FailureData with a NullPointerException when buildEntity returns null, which happens
     * for any interaction other than the two realtime data types.
     */
    private suspend fun persist(interaction: CustomerInteractionData): BrandInteractionData {
        val state = store.state
        // The state is read once, so all three config values come from the same snapshot.
        return buildEntity(interaction, serverConfig(state), endpointInfo(state), credentials(state))
            ?.let { entity ->
                when (entity) {
                    is DelayedCustomerInteractionEntity.DelayedPropertiesEntity -> {
                        // Every property is saved as an entity of its own
                        entity.properties
                            .map { (key, value) -> entity.copy(properties = Properties(mapOf(key to value))) }
                            .mapNotNull { individualPropertyEntity ->
                                when (val result = saveEntity(individualPropertyEntity)) {
                                    is Result.Failure -> result.value
                                    else -> null
                                }
                            }
                            .let { failures ->
                                if (failures.isEmpty()) {
                                    // DelayData only when every per-property save succeeded; for
                                    // example, three properties with one failed save end in
                                    // FailureData instead.
                                    BrandInteractionData.DelayData
                                } else {
                                    // Each failure's message is formatted with its own
                                    // messageParams; a null message, or one whose format call
                                    // throws, is dropped, so the combined text can list fewer
                                    // messages than there were failures.
                                    failures
                                        .mapNotNull {
                                            try {
                                                it.message?.format(it.messageParams)
                                            } catch (e: Throwable) {
                                                null
                                            }
                                        }
                                        .let { messages ->
                                            StringBuilder("Inserting multiple properties failed.").apply {
                                                // appendLine puts a newline after each message but
                                                // none after the header, so with messages A and B
                                                // the text is the header directly followed by A, a
                                                // newline, B and a newline.
                                                messages.forEach { message ->
                                                    appendLine(message)
                                                }
                                            }.toString().let { result ->
                                                logger.log { result }
                                                // The same combined text is logged and carried to
                                                // the caller inside a RuntimeException.
                                                BrandInteractionData.FailureData(RuntimeException(result))
                                            }
                                        }
                                }
                            }
                    }
                    else -> {
                        // Entities that are not property entities are saved whole in a single
                        // call.
                        when (val result = saveEntity(entity)) {
                            is Result.Failure -> BrandInteractionData.FailureData(result.value)
                            else -> BrandInteractionData.DelayData
                        }
                    }
                }
            } ?: BrandInteractionData.FailureData(NullPointerException("Delayed Entity"))
    }

    private fun buildEntity(
        entity: CustomerInteractionData,
        config: Thinstance?,
        endpointInfo: Touchpoint?,
        credentials: SiteKey?
    ): DelayedCustomerInteractionEntity? {
        // Both realtime variants copy the same fields and stamp the current time; the
        // interaction's own sitekey is kept when its value is non-empty, otherwise the stored
        // credentials are used, which may be null.
        return when (entity) {
            is CustomerInteractionData.RealtimeCustomerPropertiesData -> {
                DelayedCustomerInteractionEntity.DelayedPropertiesEntity(
                    timestamp = Date(),
                    interaction = entity.interaction,
                    deviceInformation = entity.deviceInformation,
                    properties = entity.properties,
                    thinstance = config,
                    touchpoint = endpointInfo,
                    sitekey = if (entity.sitekey.value.isNotEmpty()) entity.sitekey else credentials,
                    isAutomatic = entity.isAutomatic
                )
            }
            is CustomerInteractionData.RealtimeCustomerInteractionData -> {
                DelayedCustomerInteractionEntity.DelayedInteractionEntity(
                    timestamp = Date(),
                    interaction = entity.interaction,
                    deviceInformation = entity.deviceInformation,
                    properties = entity.properties,
                    thinstance = config,
                    touchpoint = endpointInfo,
                    sitekey = if (entity.sitekey.value.isNotEmpty()) entity.sitekey else credentials,
                    isAutomatic = entity.isAutomatic
                )
            }
            else -> null
        }
    }

    /**
     * Every save passes an empty TextToken; callers only check whether the returned Result is a
     * Failure and use its value as the error.
     */
    private suspend fun saveEntity(entity: DelayedCustomerInteractionEntity) =
        dataSource.upsert(TextToken.empty(), entity)
}
