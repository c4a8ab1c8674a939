/*
 * Fetches the server-side interaction map for a key and turns each HTTP outcome into an
 * InteractionMap or null. The public retrieve checks the key first and only then calls the private
 * retrieve, which calls the service and branches on the response type. A success builds a map from
 * the response ETag header and the listed interactions. A 304 response builds a map with the
 * header etag and no interactions. Every other outcome is logged, where its type is handled, and
 * yields null. retrieveAll always fails as unsupported.
 */
package interactionmap

import app.diagnostics.CoreErrorCode
import app.diagnostics.InteractionMapLogCode
import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.network.http.HttpResponse
import http.HttpResponseCode
import http.getETagHeader
import kotlinx.coroutines.CancellationException

/**
 * Interaction map query to fetch server side interaction map
 */
internal class InteractionMapRetrofitReadableSource(private val api: InteractionMapService, private val logger: Logger2) :
    Retriever<InteractionMap?, InteractionMapDataSourceKey> {

    private suspend fun retrieve(
        api: InteractionMapService,
        key: InteractionMapDataSourceKey,
        logger: Logger2
    ): InteractionMap? {

        // The key's stored etag goes to the server so it can answer 304 when the map has not
        // changed.
        val eTag = key.eTag?.value
        val releaseId = key.releaseId?.toString()
        val siteKey = key.siteKey

        return when (
            val result = api.fetch(
                eTag = eTag,
                pageViewId = releaseId,
                siteContextId = siteKey?.value.orEmpty(),
                uri = key.touchpoint?.uri.toString()
            )
        ) {
            is HttpResponse.Success -> {

                // This local eTag shadows the one sent in the request, so the log and the new map
                // use the etag the server returned.
                val eTag: String? = result.headers.getETagHeader()?.let {
                    ETag(it).value
                }

                // A null interaction list in the body becomes an empty list, so a 200 response
                // never yields null interactions; only the 304 branch does.
                val allowed = result.body.interactions?.map { ConfiguredInteraction(it.value) }.orEmpty()

                logger.log(
                    InteractionMapLogCode.SERVER_SUCCESS,
                    null,
                    siteKey?.value.orEmpty(),
                    key.touchpoint?.uri?.toString() ?: "Error",
                    eTag ?: "Error",
                    allowed
                )

                create(etag = eTag, interactions = allowed)
            }

            is HttpResponse.ApiErrorNoBody -> {

                when (result.code) {
                    // A 304 response has no body, so the map carries the returned etag with
                    // interactions set to null.
                    HttpResponseCode.CODE_304_NOT_MODIFIED -> {

                        val eTag: String? = result.headers.getETagHeader()?.let {
                            ETag(it).value
                        }

                        logger.log(InteractionMapLogCode.SERVER_SUCCESS_CACHE, null, eTag ?: "Error")

                        create(etag = eTag, interactions = null)
                    }

                    else -> null
                }
            }

            else -> {

                // These fallback strings are used only in the failure logs below.
                val orgId = siteKey?.value ?: "Error getting Sitekey"
                val touchpointUri = key.touchpoint?.toString() ?: "Error Getting Touchpoint"

                when (result) {
                    is HttpResponse.ApiError -> {

                        logger.log(InteractionMapLogCode.SERVER_FAILURE, null, orgId, touchpointUri, result.code)
                    }
                    is HttpResponse.NetworkError -> {

                        logger.log(InteractionMapLogCode.SERVER_FAILURE, result.error, orgId, touchpointUri, result.code)
                    }
                    is HttpResponse.SuccessNoBody -> {

                        logger.log(
                            InteractionMapLogCode.SERVER_FAILURE,
                            NullPointerException("Null Body"),
                            orgId,
                            touchpointUri,
                            result.code
                        )
                    }
                    is HttpResponse.UnknownError -> {

                        logger.log(InteractionMapLogCode.SERVER_FAILURE, result.error, orgId, touchpointUri, result.code)
                    }
                    else -> Unit
                }

                // Every failure branch ends here, and the public retrieve wraps this null as
                // Result.Success(null), not Result.Failure.
                null
            }
        }
    }

    private val tag = InteractionMapRetrofitReadableSource::class.java.simpleName

    override suspend fun retrieve(key: InteractionMapDataSourceKey): Result<InteractionMap?, MxoException> =
        try {
            // All three parts must be non-blank. For example, a siteKey value of "" logs
            // INVALID_KEY_FOR_OPERATION and returns Failure without calling the service.
            if (!key.touchpoint?.uri?.toString().isNullOrBlank() &&
                !key.thinstance?.value?.toString().isNullOrBlank() &&
                !key.siteKey?.value.isNullOrBlank()
            ) {
                Result.Success(retrieve(api, key, logger))
            } else {

                logger.log(InteractionMapLogCode.INVALID_KEY_FOR_OPERATION, null, key, "$tag#retrieve")

                Result.Failure(
                    MxoException(
                        null,
                        InteractionMapLogCode.INVALID_KEY_FOR_OPERATION,
                        key, "$tag#retrieve"
                    )
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates; the Throwable
            // catch below would otherwise wrap it as a Failure.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable from the fetch or the logger is wrapped as Result.Failure instead
            // of propagating to the caller.
            Result.Failure(e.wrapException())
        }

    /**
     * The key is ignored, and every call logs METHOD_NOT_SUPPORTED and returns Failure.
     */
    override suspend fun retrieveAll(key: InteractionMapDataSourceKey?): Result<List<InteractionMap?>, MxoException> {

        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieveAll")

        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                tag, "retrieveAll"
            )
        )
    }
}
