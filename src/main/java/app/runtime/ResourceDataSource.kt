package app.runtime

import app.state.effects.Retriever
import java.io.InputStream

/**
 * Retrieves the appropriate resource based on the [ResourceKey].
 */
interface ResourceDataSource : Retriever<InputStream, ResourceKey>
