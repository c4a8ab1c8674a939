/*
 * Turns touchpoint HTTP calls into `Result` values for an `Updater` keyed by
 * `TouchpointDatasourceKey`. Only `delete`, `retrieve` and the create path of `upsert` reach
 * `TouchpointApi`; `retrieveAll` and `deleteAll` log and fail with `METHOD_NOT_SUPPORTED`. Each
 * calling method first checks the key fields it needs, returning a Failure that wraps a
 * `NullPointerException` naming the first missing one. It then maps the `HttpResponse` variant: a
 * code known to `NetworkErrorMapper` wins, otherwise a touchpoint-specific failure carries the raw
 * status value, and `NetworkError` becomes `NETWORK_ERROR`. Cancellation is rethrown, while every
 * other throwable is logged and returned as a Failure.
 */
package app.designtime.touchpoints

import app.config.Touchpoint
import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode3
import app.diagnostics.TouchpointLog
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.BaseUrlObject
import com.zalbetia.mxo.internal.designtime.objects.ChannelObject
import com.zalbetia.mxo.internal.designtime.objects.NameObject
import com.zalbetia.mxo.internal.designtime.objects.TouchpointRequestObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import http.HttpResponseCode
import java.net.URI
import kotlin.coroutines.cancellation.CancellationException

/**
 * Keeps no mutable state of its own; every call works only through the injected api and logger.
 */
internal class TouchpointsDatasourceHttp(
    private val api: TouchpointApi,
    private val logger: Logger2
) : Updater<Touchpoint?, TouchpointDatasourceKey> {
    /**
     * Passed as context to the unsupported-method log entries and exceptions, so they name this
     * datasource.
     */
    private val logTag = TouchpointsDatasourceHttp::class.simpleName.toString()

    /**
     * The key is ignored; the call always logs first and then fails, with no network access.
     */
    override suspend fun retrieveAll(key: TouchpointDatasourceKey?): Result<List<Touchpoint>, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, logTag, "retrieveAll")
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                logTag,
                "retrieveAll"
            )
        )
    }

    override suspend fun delete(key: TouchpointDatasourceKey): Result<Boolean, MxoException> {
        return try {
            // The workspace is checked before the touchpoint id, so a key missing both reports
            // "Workspace Id".
            val adaptedWorkspaceId = key.workspaceId?.toString()
                ?: return Result.Failure(NullPointerException("Workspace Id").wrapException())

            val adaptedTouchpointId = key.touchpointId?.toString()
                ?: return Result.Failure(NullPointerException("Touchpoint Id").wrapException())

            // Both success shapes count as deleted and any body is ignored. A code known to
            // NetworkErrorMapper takes precedence over the generic delete failure carrying the
            // raw status value.
            when (val result = api.deleteTouchpoint(adaptedWorkspaceId, adaptedTouchpointId)) {
                is HttpResponse.Success,
                is HttpResponse.SuccessNoBody ->
                    Result.Success(true)
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.UnknownError ->
                    NetworkErrorMapper.mapErrorCode(result.code)
                        ?: Result.Failure(
                            MxoException(
                                null,
                                TouchpointLog.TOUCHPOINT_DELETE_FAILURE_NETWORK_CODE,
                                result.code.value
                            )
                        )
                is HttpResponse.NetworkError -> Result.Failure(
                    MxoException(
                        null,
                        ErrorCode3.NETWORK_ERROR,
                        "A failure was returned by the API"
                    )
                )
            }
        } catch (e: CancellationException) {
            // Must stay ahead of the `Throwable` catch, because `CancellationException` is a
            // `Throwable`. Rethrowing lets the caller's coroutine cancel instead of receiving a
            // Failure.
            throw e
        } catch (e: Throwable) {
            // Every other throwable becomes a Failure here instead of propagating.
            logger.logThrowable(e)
            Result.Failure(e.wrapException())
        }
    }

    /**
     * Like `retrieveAll`, this never calls the api and always fails after logging.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, logTag, "deleteAll")
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                logTag,
                "deleteAll"
            )
        )
    }

    /**
     * Finds a touchpoint by listing every touchpoint in the workspace and matching on base URL;
     * the key's `touchpointId` plays no part.
     */
    override suspend fun retrieve(key: TouchpointDatasourceKey): Result<Touchpoint, MxoException> {
        return try {
            val adaptedWorkspaceId = key.workspaceId?.toString()
                ?: return Result.Failure(NullPointerException("Workspace Id").wrapException())

            // The URI is wrapped in `BaseUrlObject` so it can be compared with each item's
            // `baseUrl` by their string forms.
            val baseUrlObject = key.uri?.let {
                BaseUrlObject(it.toString())
            } ?: return Result.Failure(NullPointerException("Touchpoint URI").wrapException())

            // Unlike `delete`, `SuccessNoBody` is a failure here, because the list body is needed
            // to find the touchpoint.
            when (val result = api.listTouchpoints(adaptedWorkspaceId)) {
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError ->
                    NetworkErrorMapper.mapErrorCode(result.code)
                        ?: Result.Failure(
                            MxoException(
                                null,
                                TouchpointLog.TOUCHPOINT_GET_FAILURE,
                                result.code.value
                            )
                        )
                is HttpResponse.Success -> {
                    val data = result.body.data
                    // The touchpoint whose base URL matches the requested URI
                    val touchpoint = data?.items?.find { tp ->
                        tp.baseUrl?.toString() == baseUrlObject.toString()
                    }

                    // A miss is still a Success. For example, if the items' URLs are a and b and c
                    // is requested, find gives null and the Touchpoint is built from `toId(null)`
                    // with a null name and URI. A malformed `baseUrl` value makes `URI()` throw
                    // `URISyntaxException`, which lands in the catch below.
                    Result.Success(
                        Touchpoint(
                            Touchpoint.toId(touchpoint?.id?.value),
                            touchpoint?.name?.let { InlineText(it.value) },
                            touchpoint?.baseUrl?.let { URI(it.value) }
                        )
                    )
                }
                is HttpResponse.NetworkError -> Result.Failure(
                    MxoException(
                        null,
                        ErrorCode3.NETWORK_ERROR,
                        "A failure was returned by the API"
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Unlike `delete`, which calls `logThrowable`, this logs under
            // `TOUCHPOINT_GET_FAILURE` together with the throwable.
            logger.log(
                TouchpointLog.TOUCHPOINT_GET_FAILURE,
                e
            )
            Result.Failure(e.wrapException())
        }
    }

    /**
     * Creates a touchpoint only. The request is built entirely from the key's fields, and the
     * return is null when the touchpoint already exists.
     */
    override suspend fun upsert(
        key: TouchpointDatasourceKey,
        value: Touchpoint?
    ): Result<Touchpoint?, MxoException> {
        return try {
            // This runs before any field checks, so a key with a touchpoint id is rejected as an
            // update even if its other fields are missing.
            if (key.touchpointId != null) {
                return Result.Failure(
                    MxoException(
                        null,
                        CoreErrorCode.METHOD_NOT_SUPPORTED,
                        logTag,
                        "upsert for update"
                    )
                )
            }

            // The required fields are checked in this order: workspace, name, URI, channel. The
            // first missing one decides the error.
            val adaptedWorkspaceId = key.workspaceId?.toString()
                ?: return Result.Failure(NullPointerException("Workspace Id").wrapException())

            val nameObject = NameObject(
                key.name?.value ?: return Result.Failure(NullPointerException("Touchpoint Name").wrapException())
            )
            val baseUrlObject = BaseUrlObject(
                key.uri?.toString() ?: return Result.Failure(NullPointerException("Touchpoint URI").wrapException())
            )
            // The lookup is by the channel's name. If `valueOf` throws for a name it lacks, the
            // catch below logs it as an upsert failure.
            val channelObject = ChannelObject.valueOf(
                key.channel?.name ?: return Result.Failure(NullPointerException("Touchpoint Channel").wrapException())
            )

            when (val result = api.createTouchpoint(
                adaptedWorkspaceId,
                TouchpointRequestObject(nameObject, baseUrlObject, channelObject, null, null)
            )) {
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    // A conflict means the touchpoint already exists
                    if (result.code == HttpResponseCode.CODE_409_CONFLICT) {
                        // The 409 check comes before `NetworkErrorMapper`, so a conflict is never
                        // a mapped failure. Callers tell "already existed" apart from "created" by
                        // this null value.
                        Result.Success(null)
                    } else {
                        NetworkErrorMapper.mapErrorCode(result.code)
                            ?: Result.Failure(
                                MxoException(
                                    null,
                                    TouchpointLog.TOUCHPOINT_UPSERT_FAILURE,
                                    result.code.value
                                )
                            )
                    }
                }
                is HttpResponse.Success -> {
                    // The returned body's fields may each be null, and the Touchpoint then carries
                    // nulls in those places.
                    val data = result.body.data

                    Result.Success(
                        Touchpoint(
                            Touchpoint.toId(data?.id?.value),
                            data?.name?.let { InlineText(it.value) },
                            data?.baseUrl?.let { URI(it.value) }
                        )
                    )
                }
                is HttpResponse.NetworkError -> Result.Failure(
                    MxoException(
                        null,
                        ErrorCode3.NETWORK_ERROR,
                        "A failure was returned by the API"
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.log(
                TouchpointLog.TOUCHPOINT_UPSERT_FAILURE,
                e
            )
            Result.Failure(e.wrapException())
        }
    }
}
