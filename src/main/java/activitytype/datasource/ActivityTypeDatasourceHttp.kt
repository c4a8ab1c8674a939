package activitytype.datasource

import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.ActivityTypeError
import app.diagnostics.CoreErrorCode
import app.diagnostics.NetworkErrorCode
import app.logging.Logger
import app.state.effects.Updater
import app.util.AppException
import app.util.Failure
import app.util.InlineText
import app.util.Result
import app.util.Success
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.EventTypeViewObject
import com.zalbetia.mxo.internal.network.http.HttpResponse

/**
 * Only retrieveAll talks to the API. Every other Updater method logs and returns a
 * METHOD_NOT_SUPPORTED failure.
 */
class ActivityTypeDatasourceHttp(
    private val api: ActivityTypeApi,
    private val logger: Logger,
) : Updater<ActivityTypeDataSourceKey, ActivityType> {

    private val tag = ActivityTypeDatasourceHttp::class.simpleName

    override suspend fun retrieveAll(key: ActivityTypeDataSourceKey?): Result<List<ActivityType>?, AppException> {
        try {
            // A null key or a null workspace id returns a failure before any request is sent.
            val workspaceId = key?.workspaceId?.toString()
                ?: return Failure(wrapException(NullPointerException("Workspace Id")))
            val result = api.getEventTypes(workspaceId)
            return when (result) {
                is HttpResponse.Success -> {
                    // If data or items is missing, the result is Success(null), not an empty list.
                    Success(
                        result.body.data?.items?.map { eventType ->
                            mapToActivityType(eventType = eventType)
                        },
                    )
                }
                is HttpResponse.ApiError, is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                    logger.d(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE, null, result.code.value)
                    // SuccessNoBody also lands here, so a success response without a body is
                    // treated as a failure. Codes that NetworkErrorMapper does not map fall back
                    // to an activity-type error carrying the raw code.
                    NetworkErrorMapper.mapErrorCode(result.code) ?: Failure(
                        AppException(
                            null,
                            ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE,
                            result.code.value,
                        ),
                    )
                }
                is HttpResponse.NetworkError -> {
                    Failure(
                        AppException(
                            null,
                            NetworkErrorCode.NETWORK_ERROR,
                            "A failure was returned by the API",
                        ),
                    )
                }
            }
        } catch (e: Throwable) {
            // Anything thrown, including by the request itself, is logged and returned as a
            // Failure rather than rethrown.
            logger.d(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE, e)
            return Failure(wrapException(e))
        }
    }

    override suspend fun delete(key: ActivityTypeDataSourceKey?): Result<Boolean, AppException> {
        logger.d(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "delete")
        return Failure(AppException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "delete"))
    }

    override suspend fun retrieve(key: ActivityTypeDataSourceKey?): Result<ActivityType, AppException> {
        logger.d(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieve")
        return Failure(AppException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "retrieve"))
    }

    override suspend fun checkAll(): Result<Boolean, AppException> {
        logger.d(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Failure(AppException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "deleteAll"))
    }

    override suspend fun upsert(
        key: ActivityTypeDataSourceKey?,
        value: ActivityType?,
    ): Result<ActivityType, AppException> {
        logger.d(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "upsert")
        return Failure(AppException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "upsert"))
    }

    /**
     * Fields that are null in the response stay null in the ActivityType; no defaults are filled
     * in.
     */
    private fun mapToActivityType(eventType: EventTypeViewObject): ActivityType = ActivityType(
        name = eventType.name?.let { InlineText(it) },
        id = eventType.id?.let { ActivityType.of(it) },
        lifeCycleStageId = eventType.lifeCycleStageId?.let { ActivityType.of(it) },
        lifeCycleStateName = eventType.lifeCycleStateName?.let { InlineText(it) },
    )
}
