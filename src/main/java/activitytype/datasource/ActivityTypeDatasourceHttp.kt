/*
 * Fetches a workspace's activity types over HTTP through ActivityTypeApi and converts each
 * returned event type into an ActivityType, acting as a read-only Updater. Only retrieveAll does
 * real work: it builds the request from the workspace id in the key, maps each HttpResponse
 * variant to a Result, and turns thrown errors into Failures while letting coroutine cancellation
 * propagate. Every other Updater operation logs METHOD_NOT_SUPPORTED with the class tag and the
 * method name, then returns a Failure with that same code.
 */
package activitytype.datasource

import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.ActivityTypeError
import app.diagnostics.CoreErrorCode
import app.diagnostics.NetworkErrorCode
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.EventTypeViewObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import kotlin.coroutines.cancellation.CancellationException

class ActivityTypeDatasourceHttp(
    private val api: ActivityTypeApi,
    private val logger: Logger2,
) : Updater<ActivityType, ActivityTypeDataSourceKey> {

    /**
     * Class name sent with the method name in each METHOD_NOT_SUPPORTED log entry and exception
     * below.
     */
    private val tag = ActivityTypeDatasourceHttp::class.simpleName.toString()

    override suspend fun retrieveAll(key: ActivityTypeDataSourceKey?): Result<List<ActivityType>, MxoException> {
        try {
            // A null key or a null workspaceId returns a Failure wrapping a NullPointerException,
            // and no request is sent.
            val workspaceId = key?.workspaceId?.toString()
                ?: return Result.Failure(NullPointerException("Workspace Id").wrapException())
            val result = api.getEventTypes(workspaceId)
            return when (result) {
                is HttpResponse.Success -> {
                    // If data or items is missing, the result is an empty list.
                    Result.Success(
                        result.body.data?.items?.map { eventType ->
                            mapToActivityType(eventType = eventType)
                        }.orEmpty(),
                    )
                }
                is HttpResponse.ApiError, is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                    // The status code is logged for every variant in this branch, including
                    // SuccessNoBody, before it is mapped.
                    logger.log(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE, null, result.code.value)
                    // NetworkErrorMapper handles the code first; only when it returns null does
                    // the code build a Failure carrying ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE
                    // and the numeric code.
                    NetworkErrorMapper.mapErrorCode(result.code) ?: Result.Failure(
                        MxoException(
                            null,
                            ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE,
                            result.code.value,
                        ),
                    )
                }
                is HttpResponse.NetworkError -> {
                    // A NetworkError is not logged here and carries a fixed message instead of a
                    // status code.
                    Result.Failure(
                        MxoException(
                            null,
                            NetworkErrorCode.NETWORK_ERROR,
                            "A failure was returned by the API",
                        ),
                    )
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine can stop; without this, the
            // Throwable catch below would turn it into a Failure.
            throw e
        } catch (e: Throwable) {
            // Anything else thrown, including by the request itself, is logged and returned as a
            // Failure rather than rethrown.
            logger.log(ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPE_HTTP_CODE, e)
            return Result.Failure(e.wrapException())
        }
    }

    override suspend fun delete(key: ActivityTypeDataSourceKey): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "delete")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "delete"))
    }

    override suspend fun retrieve(key: ActivityTypeDataSourceKey): Result<ActivityType, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieve")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "retrieve"))
    }

    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "deleteAll"))
    }

    override suspend fun upsert(
        key: ActivityTypeDataSourceKey,
        value: ActivityType,
    ): Result<ActivityType, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "upsert")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "upsert"))
    }

    /**
     * Copies four fields. name and lifeCycleStateName become InlineText only when present, and
     * both ids, which may be null, go through ActivityType.toId.
     */
    private fun mapToActivityType(eventType: EventTypeViewObject): ActivityType = ActivityType(
        name = eventType.name?.let { InlineText(it.value) },
        id = ActivityType.toId(eventType.id?.value),
        lifeCycleStageId = ActivityType.toId(eventType.lifeCycleStageId?.value),
        lifeCycleStateName = eventType.lifeCycleStateName?.let { InlineText(it.value) },
    )
}
