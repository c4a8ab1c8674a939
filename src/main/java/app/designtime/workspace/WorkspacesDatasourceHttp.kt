/*
 * Fetches workspaces over HTTP through WorkspacesApi and maps each HttpResponse variant to a
 * Result for the Retriever contract. retrieve checks the site key before calling the API and turns
 * the first returned item's id into a Workspace, while retrieveAll converts every listed item that
 * has an id. Error variants put the response code into the MxoException, bodyless successes use
 * the plain fetch error, and unexpected throwables are logged before being wrapped.
 */
package app.designtime.workspace

import app.diagnostics.WorkspaceFetchLog
import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import kotlin.coroutines.cancellation.CancellationException
import com.zalbetia.mxo.internal.network.http.HttpResponse

/**
 * Every outcome, including anything thrown inside retrieve or retrieveAll, comes back as a Result
 * instead of propagating, except cancellation.
 */
internal class WorkspacesDatasourceHttp(
    private val api: WorkspacesApi,
    private val logger: Logger2
) : Retriever<Workspace, WorkspaceKey> {

    /**
     * A null or empty site key fails at once with HTTP_FETCH_ERROR, so no request is sent.
     */
    override suspend fun retrieve(key: WorkspaceKey): Result<Workspace, MxoException> {
        return try {
            val siteKey = key.siteKey?.value
            if (siteKey.isNullOrEmpty()) {
                val siteKeyException = NullPointerException("Sitekey")
                val siteKeyError =
                    Result.Failure(
                        MxoException(
                            siteKeyException,
                            WorkspaceFetchLog.HTTP_FETCH_ERROR
                        )
                    )
                siteKeyError
            } else {
                // Every error variant records response.code.value under
                // HTTP_FETCH_ERROR_WITH_CODE; all failure branches use the same not-found message
                // text.
                when (val response = api.fetchWorkspace(siteKey)) {
                    is HttpResponse.ApiError,
                    is HttpResponse.ApiErrorNoBody,
                    is HttpResponse.NetworkError,
                    is HttpResponse.UnknownError -> {
                        // Error fetching the proper Workspace information, failure
                        val notFoundException = RuntimeException("Workspace for $siteKey not found.")
                        val notFoundError =
                            Result.Failure(
                                MxoException(
                                    notFoundException,
                                    WorkspaceFetchLog.HTTP_FETCH_ERROR_WITH_CODE,
                                    response.code.value
                                )
                            )
                        notFoundError
                    }
                    is HttpResponse.SuccessNoBody -> {
                        val badResponseException = RuntimeException("Workspace for $siteKey not found.")
                        val badResponseError =
                            Result.Failure(
                                MxoException(
                                    badResponseException,
                                    WorkspaceFetchLog.HTTP_FETCH_ERROR
                                )
                            )
                        badResponseError
                    }
                    is HttpResponse.Success -> {
                        // Only the first data element is used. Null data or a missing or empty id
                        // gives the failure below, while an empty data list makes get(0) throw,
                        // which the Throwable catch logs and wraps.
                        val id = response.body.data?.get(0)?.id?.value
                        if (id.isNullOrEmpty()) {
                            // Error fetching the proper Workspace information, failure
                            val missingBodyException = RuntimeException("Workspace for $siteKey not found.")
                            val missingBodyError =
                                Result.Failure(
                                    MxoException(
                                        missingBodyException,
                                        WorkspaceFetchLog.HTTP_FETCH_ERROR
                                    )
                                )
                            missingBodyError
                        } else {
                            Result.Success(Workspace(Workspace.fromString(id)))
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the Throwable catch so that coroutine cancellation
            // still propagates instead of turning into a Failure.
            throw e
        } catch (e: Throwable) {
            // Only thrown errors are logged here; failures built from responses above return
            // without logging.
            logger.log(WorkspaceFetchLog.HTTP_FETCH_ERROR, e)
            Result.Failure(e.wrapException())
        }
    }

    /**
     * Failures here carry no cause exception, only the log record and, for error variants, the
     * response code.
     */
    override suspend fun retrieveAll(key: WorkspaceKey?): Result<List<Workspace>, MxoException> {
        return try {
            when (val response = api.fetchAllWorkspaces()) {
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.NetworkError,
                is HttpResponse.UnknownError -> {
                    Result.Failure(
                        MxoException(
                            null,
                            WorkspaceFetchLog.HTTP_FETCH_ERROR_WITH_CODE,
                            response.code.value
                        )
                    )
                }
                is HttpResponse.SuccessNoBody -> {
                    Result.Failure(
                        MxoException(
                            null,
                            WorkspaceFetchLog.HTTP_FETCH_ERROR
                        )
                    )
                }
                is HttpResponse.Success -> {
                    val workspacesList =
                        response
                            .body
                            .data
                            ?.items
                            ?.mapNotNull {
                                // Items without an id are dropped, and null data or null items
                                // give an empty list. For example, items with ids a, null and b
                                // yield two workspaces, and a successful response with no
                                // workspaces is a Success, not a Failure.
                                it.id
                            }?.map {
                                Workspace(Workspace.fromString(it.value))
                            }.orEmpty()
                    Result.Success(workspacesList)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // As in retrieve, only thrown errors reach the logger; failures built from responses
            // return unlogged.
            logger.log(WorkspaceFetchLog.HTTP_FETCH_ERROR, e)
            Result.Failure(e.wrapException())
        }
    }
}
