/*
 * Actions dispatched to the interaction configuration reducer: fetch and upsert requests carrying
 * optional workspace and touch point ids, the fetch result, the failures, a flag for on-screen
 * updating, a reset and an idle no-op. Each failure action carries a log record, with an optional
 * throwable and an optional result code.
 */
package app.interactions.config

import app.interaction2.InteractionConfiguration
import app.logging2.LogRecord
import app.state.effects.Id

public sealed class InteractionConfigurationAction {

	public object Idle : InteractionConfigurationAction()

	public data class UpdateOnScreenInteractions(val updatingOnScreenInteractions: Boolean) :
		InteractionConfigurationAction()

	// FETCH ALL
	public data class FetchAllInteractionConfigurations(
		val workspaceId: Id?,
		val touchPointId: Id?
	) : InteractionConfigurationAction()

	public data class FetchAllSuccess(
		val list: List<InteractionConfiguration>
	) : InteractionConfigurationAction()

	public data class FetchAllFailure(
		val systemCode: LogRecord,
		val throwable: Throwable? = null,
		val resultCode: Int? = null
	) : InteractionConfigurationAction()

	// UPSERT
	public data class UpsertInteractionConfiguration(
		val workspaceId: Id?,
		val touchPointId: Id?,
		val configuration: InteractionConfiguration
	) : InteractionConfigurationAction()

	public data class UpsertInteractionConfigurationFailure(
		val systemCode: LogRecord,
		val throwable: Throwable? = null,
		val resultCode: Int? = null
	) : InteractionConfigurationAction()

	/**
	 * In the reducer this clears only the upsert failure flag.
	 */
	public object ResetInteractions : InteractionConfigurationAction()
}
