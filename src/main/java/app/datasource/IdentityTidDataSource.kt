package app.datasource

import app.runtime.TransactionId
import app.state.effects.Updater
import identity.tid.IdentityTidDataSourceKey

/** The tid store keyed by host and site key, under the name the tid epics use. */
typealias IdentityTidDataSource = Updater<TransactionId, IdentityTidDataSourceKey>
