/*
 * Stores and reads capture activities through an HTTP API, acting as an Updater keyed by
 * CaptureActivityItem. Each supported operation pulls the workspace id and record id from the key,
 * calls the matching CaptureActivityApi endpoint and turns every HttpResponse variant into a
 * Result. Responses that carry a code are logged, and NetworkErrorMapper may supply the result
 * before a capture-specific MxoException is built. upsert chooses between the private create and
 * update, which both build the request with toRequest and convert the response body back with
 * toCaptureActivity. deleteAll and retrieveAll only log and return METHOD_NOT_SUPPORTED failures.
 */
package capture.activity.http

import app.capture.activity.http.CaptureActivityApi
import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.diagnostics.ErrorCode3
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import capture.activity.CaptureTrigger
import com.zalbetia.mxo.internal.designtime.objects.EnabledObject
import com.zalbetia.mxo.internal.designtime.objects.GoalCompletionObject
import com.zalbetia.mxo.internal.designtime.objects.NameObject
import com.zalbetia.mxo.internal.designtime.objects.StringIdObject
import com.zalbetia.mxo.internal.designtime.objects.StringPathObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointRequestObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointResponseObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointTypeObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import captureactivity.CaptureActivityItem
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no state beyond the injected api, logger and the fixed tag, so each call stands alone and
 * calls need no particular order.
 */
internal class CaptureActivityDatasourceHttp(
    private val api: CaptureActivityApi,
    private val logger: Logger2
) : Updater<CaptureActivity?, CaptureActivityItem> {
    /**
     * The class name that the failures of the unsupported methods name.
     */
    private val tag: String = CaptureActivityDatasourceHttp::class.simpleName.toString()

    /**
     * Sends a new activity to the workspace. It is reached only from upsert when the key has a
     * null or empty id and an activity is given, so anything thrown here is caught and wrapped by
     * upsert's handler.
     */
    private suspend fun create(
        workspaceId: String,
        captureActivity: CaptureActivity
    ): Result<CaptureActivity, MxoException> {
        val request = captureActivity.toRequest()

        val response = api.createCaptureActivity(workspaceId, request)
        // NetworkError has no HTTP code, so it becomes a generic NETWORK_ERROR failure without
        // logging. The other non-success variants carry a code that is logged below.
        return when (response) {
            is HttpResponse.NetworkError -> {
                Result.Failure(
                    MxoException(
                        null,
                        ErrorCode3.NETWORK_ERROR,
                        "A failure was returned by the API"
                    )
                )
            }

            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                logger.log(
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY_HTTP_CODE,
                    null,
                    response.code.value
                )
                // The mapper's result wins when it is non-null. Only a null from the mapper leads
                // to the capture-specific failure carrying the raw code value.
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY,
                            response.code.value
                        )
                    )
            }

            is HttpResponse.Success -> {
                // create expects the body to be a TrackingPointResponseObject with data present.
                // If the cast fails or data is null, an exception is thrown here, and upsert's
                // catch turns it into a failure.
                val captureAttributeResponse = response.body as TrackingPointResponseObject
                val data = captureAttributeResponse.data
                Result.Success(data!!.toCaptureActivity())
            }
        }
    }

    /**
     * Builds the API request from the domain object. Only the ON_CLICK trigger sends a path. For
     * example, an ON_CLICK activity with path "/cart" gives path "/cart" and type ON_CLICK, while
     * any other trigger gives type ON_LOAD and no path, even if one is set.
     */
    private fun CaptureActivity.toRequest(): TrackingPointRequestObject {
        var trackingPointType = TrackingPointTypeObject.ON_LOAD
        var pageType: String? = null
        if (this.activityPointType == CaptureTrigger.ON_CLICK) {
            pageType = this.path?.value
            trackingPointType = TrackingPointTypeObject.ON_CLICK
        }
        // A null name is sent as an empty name, so the request's name field is never null.
        val requestName = NameObject(this.name ?: "")
        val requestPageType = pageType?.let { StringPathObject(it) }
        // Each optional reference yields null when its parent or id is missing. Ids are sent as
        // their toString form. Proposition and activity type names are unwrapped through value,
        // while the elveLor name is passed as it stands.
        val requestPropositionId = this.proposition?.id?.toString()?.let { StringIdObject(it) }
        val requestPropositionName = this.proposition?.name?.let { NameObject(it.value) }
        val requestObjectId = this.interactionId?.toString()?.let { StringIdObject(it) }
        val requestActivityId = this.activityType?.id?.toString()?.let { StringIdObject(it) }
        val requestActivityName = this.activityType?.name?.let { NameObject(it.value) }
        val requestAttributeId = this.elveLor?.id?.toString()?.let { StringIdObject(it) }
        val requestAttributeName = this.elveLor?.name?.let { NameObject(it) }

        // The domain fields map to different API field names: activityType fills the eventType
        // pair and elveLor fills the dataAdapterAttribute pair. Completion and enabled are always
        // wrapped and sent.
        return TrackingPointRequestObject(
            name = requestName,
            path = requestPageType,
            propositionId = requestPropositionId,
            propositionName = requestPropositionName,
            dataAdapterAttributeId = requestAttributeId,
            dataAdapterAttributeName = requestAttributeName,
            eventTypeId = requestActivityId,
            eventTypeName = requestActivityName,
            interactionId = requestObjectId,
            trackingPointType = trackingPointType,
            goalCompletion = GoalCompletionObject(this.completion),
            isEnabled = EnabledObject(this.enabled)
        )
    }

    /**
     * Same flow as create, but it targets the existing record named by captureActivityId. When the
     * mapper returns null, the fallback failure uses ERROR_UPSERTING_CAPTURE_ATTRIBUTE.
     */
    private suspend fun update(
        workspaceId: String,
        captureActivityId: String,
        captureActivity: CaptureActivity
    ): Result<CaptureActivity, MxoException> {
        val request = captureActivity.toRequest()
        val response = api.updateCaptureActivity(workspaceId, captureActivityId, request)
        return when (response) {
            is HttpResponse.NetworkError -> {
                Result.Failure(
                    MxoException(
                        null,
                        ErrorCode3.NETWORK_ERROR,
                        "A failure was returned by the API"
                    )
                )
            }

            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                logger.log(
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY_HTTP_CODE,
                    null,
                    response.code.value
                )
                NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(
                        MxoException(
                            null,
                            CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE,
                            response.code.value
                        )
                    )
            }

            is HttpResponse.Success -> {
                val captureAttributeResponse = response.body as TrackingPointResponseObject
                val data = captureAttributeResponse.data
                Result.Success(data!!.toCaptureActivity())
            }
        }
    }

    /**
     * Bulk deletion is not offered by this source. It logs the tag and method name, then returns a
     * matching METHOD_NOT_SUPPORTED failure.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                tag,
                "deleteAll"
            )
        )
    }

    /**
     * Both the workspace id and the record id are required. If either is null, a wrapped
     * NullPointerException failure is returned before any API call is made.
     */
    override suspend fun delete(key: CaptureActivityItem): Result<Boolean, MxoException> {
        try {
            val workspaceId = key.workspaceId?.toString() ?: run {
                val exception = NullPointerException("Missing Workspace Id")
                return Result.Failure(exception.wrapException())
            }

            val id = key.id?.toString() ?: run {
                val exception = NullPointerException("Missing capture attribute Id")
                return Result.Failure(exception.wrapException())
            }
            // Unlike the other operations, delete treats both SuccessNoBody and Success as a
            // completed deletion and returns true.
            val response = api.deleteCaptureActivity(workspaceId, id)
            return when (response) {
                is HttpResponse.NetworkError -> {
                    Result.Failure(
                        MxoException(
                            null,
                            ErrorCode3.NETWORK_ERROR,
                            "A failure was returned by the API"
                        )
                    )
                }

                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.UnknownError -> {
                    logger.log(
                        CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY_HTTP_CODE,
                        null,
                        response.code.value
                    )
                    NetworkErrorMapper.mapErrorCode(response.code)
                        ?: Result.Failure(
                            MxoException(
                                null,
                                CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY,
                                response.code.value
                            )
                        )
                }

                is HttpResponse.SuccessNoBody,
                is HttpResponse.Success -> {
                    Result.Success(true)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops as requested. Otherwise the
            // Throwable catch below would swallow it and report it as a delete failure.
            throw e
        } catch (e: Throwable) {
            // Anything else thrown, such as from the API call or the id conversion, is logged with
            // the deleting error code and returned as a wrapped failure.
            logger.log(CaptureErrorCode.ERROR_DELETING_CAPTURE_ACTIVITY, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * Fetches one activity by workspace id and record id. A successful response whose body has
     * null data gives Success(null) rather than a failure.
     */
    override suspend fun retrieve(key: CaptureActivityItem): Result<CaptureActivity?, MxoException> {
        try {
            val workspaceId = key.workspaceId?.toString() ?: run {
                val exception = NullPointerException("Missing Workspace Id")
                return Result.Failure(exception.wrapException())
            }

            val id = key.id?.toString() ?: run {
                val exception = NullPointerException("Missing capture activity Id")
                return Result.Failure(exception.wrapException())
            }

            val response = api.retrieveCaptureActivity(workspaceId, id)
            return when (response) {
                is HttpResponse.NetworkError -> {
                    Result.Failure(
                        MxoException(
                            null,
                            ErrorCode3.NETWORK_ERROR,
                            "A failure was returned by the API"
                        )
                    )
                }

                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    logger.log(
                        CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY_HTTP_CODE,
                        null,
                        response.code.value
                    )
                    // The fallback failure reuses the same HTTP-code error code that was just
                    // logged, with the raw code value attached.
                    NetworkErrorMapper.mapErrorCode(response.code)
                        ?: Result.Failure(
                            MxoException(
                                null,
                                CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY_HTTP_CODE,
                                response.code.value
                            )
                        )
                }

                is HttpResponse.Success -> {
                    val body = response.body as TrackingPointResponseObject
                    Result.Success(body.data?.toCaptureActivity())
                }

                else -> {
                    // Any response variant not listed above is logged and turned into a failure
                    // with the fetching HTTP-code error code.
                    logger.log(
                        CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY_HTTP_CODE,
                        null,
                        response.code.value
                    )
                    Result.Failure(
                        MxoException(
                            null,
                            CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY_HTTP_CODE,
                            response.code.value
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.log(CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * Listing is not offered by this source, and the key is ignored. It logs, then returns a
     * METHOD_NOT_SUPPORTED failure naming retrieveAll.
     */
    override suspend fun retrieveAll(key: CaptureActivityItem?): Result<List<CaptureActivity>, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieveAll")
        return Result.Failure(
            MxoException(
                null,
                CoreErrorCode.METHOD_NOT_SUPPORTED,
                tag,
                "retrieveAll"
            )
        )
    }

    /**
     * Chooses the write from the key's id and the activity. A non-empty id with an activity leads
     * to update. A non-empty id without an activity is an illegal-update failure. A null or empty
     * id with an activity leads to create. A null or empty id without an activity gives a wrapped
     * NullPointerException failure.
     */
    override suspend fun upsert(
        key: CaptureActivityItem,
        captureActivity: CaptureActivity?
    ): Result<CaptureActivity, MxoException> {
        try {
            val workspaceId = key.workspaceId?.toString() ?: run {
                val exception = NullPointerException("Missing Workspace Id")
                return Result.Failure(exception.wrapException())
            }

            // The id stays nullable here, unlike in delete and retrieve, because a missing id
            // means create. For example, an id whose string form is empty is treated like null by
            // isNullOrEmpty, so that key creates a new record.
            val id = key.id?.toString()
            // An existing id without an activity to write is an illegal update
            if (!id.isNullOrEmpty() && captureActivity == null) {
                return Result.Failure(
                    MxoException(
                        null,
                        CaptureErrorCode.ILLEGAL_UPDATE_CAPTURE_ACTIVITY,
                        id
                    )
                )
            }

            return if (!id.isNullOrEmpty() && captureActivity != null) {
                update(workspaceId, id, captureActivity)
            } else if (captureActivity != null) {
                create(workspaceId, captureActivity)
            } else {
                val exception = NullPointerException("Capture Attribute Config")
                Result.Failure(exception.wrapException())
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Also catches exceptions thrown inside create and update, since neither has its own
            // handler. They are logged with ERROR_UPSERTING_CAPTURE_ATTRIBUTE and wrapped.
            logger.log(CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE, e)
            return Result.Failure(e.wrapException())
        }
    }
}
