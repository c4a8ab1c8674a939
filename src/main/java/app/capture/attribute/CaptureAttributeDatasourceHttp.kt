/*
 * Backs the capture-attribute Updater with an HTTP API. Each public operation takes the workspace
 * id and the attribute id from a CaptureAttributeItem selector, calls the matching api method and
 * turns the HttpResponse variant into a Result. upsert picks create or update depending on whether
 * the selector already carries an id, and both build the same request through buildRequest.
 * Network errors become NETWORK_ERROR. Other non-success responses in update, delete and retrieve
 * are logged and first offered to NetworkErrorMapper, with a fallback to an operation-specific
 * code. deleteAll and retrieveAll always log and fail as unsupported.
 */
package app.capture.attribute

import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.diagnostics.NetworkErrorCode
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.AttributeObject
import com.zalbetia.mxo.internal.designtime.objects.CaptureDelayObject
import com.zalbetia.mxo.internal.designtime.objects.CapturePhaseObject
import com.zalbetia.mxo.internal.designtime.objects.CapturePointRequestObject
import com.zalbetia.mxo.internal.designtime.objects.CaptureTypeObject
import com.zalbetia.mxo.internal.designtime.objects.DomainTypeObject
import com.zalbetia.mxo.internal.designtime.objects.ElementNameObject
import com.zalbetia.mxo.internal.designtime.objects.ElementTypeObject
import com.zalbetia.mxo.internal.designtime.objects.EnabledObject
import com.zalbetia.mxo.internal.designtime.objects.NameObject
import com.zalbetia.mxo.internal.designtime.objects.StringIdObject
import com.zalbetia.mxo.internal.designtime.objects.StringPathObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import kotlin.coroutines.cancellation.CancellationException

/**
 * The value type is nullable so that retrieve can report a successful response without data as
 * Success(null). Apart from the api and the logger, the class keeps no state between calls.
 */
class CaptureAttributeDatasourceHttp(
    private val api: CaptureAttributeApi,
    private val logger: Logger2
) : Updater<AttributeValues?, CaptureAttributeItem> {
    /**
     * Used as the class-name argument in the METHOD_NOT_SUPPORTED log entries and exceptions.
     */
    private val className = CaptureAttributeDatasourceHttp::class.simpleName.toString()

    /**
     * Only reached from upsert when the selector has no id. Every non-Success variant, including
     * SuccessNoBody, becomes one failure carrying the response code, without logging or mapping
     * here.
     */
    private suspend fun create(workspaceId: String, values: AttributeValues): Result<AttributeValues, MxoException> {
        return when (val apiResponse = api.create(workspaceId, buildRequest(values))) {
            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.NetworkError,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                Result.Failure(MxoException(
                    null,
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE_HTTP_CODE,
                    apiResponse.code))
            }
            is HttpResponse.Success -> {
                val configObject = apiResponse.body.data
                // The !! throws when the response body has no data, and upsert's catch returns
                // that as a wrapped failure.
                Result.Success(configObject!!.toAttributeValues())
            }
        }
    }

    /**
     * Fills CapturePointRequestObject positionally: absent optional values become null arguments,
     * and the literal nulls are positions never filled from AttributeValues. A missing name is
     * sent as an empty NameObject. captureType and phase are converted by enum constant name, so
     * valueOf throws if the request enum lacks a same-named constant, and upsert's catch handles
     * that.
     */
    private fun buildRequest(values: AttributeValues): CapturePointRequestObject {
        return CapturePointRequestObject(
            NameObject(values.name.orEmpty()),
            values.pointPath?.let { StringPathObject(it.value) },
            values.elementName?.let { ElementNameObject(it) },
            values.elementType?.name?.let { ElementTypeObject(it) },
            null,
            CaptureTypeObject.valueOf(values.captureType.name),
            values.attribute?.let { AttributeObject(it) },
            values.domainType?.let { DomainTypeObject(it) },
            null,
            null,
            EnabledObject(values.enabled),
            null,
            values.interactionId?.let { StringIdObject(it.toString()) },
            values.elveLorId?.let { StringIdObject(it.toString()) },
            CapturePhaseObject.valueOf(values.phase.name),
            CaptureDelayObject(values.delay)
        )
    }

    /**
     * Only reached from upsert when the selector id is non-empty and config is non-null. A
     * successful response is converted the same way as in create.
     */
    private suspend fun update(workspaceId: String, attributeId: String, values: AttributeValues): Result<AttributeValues, MxoException> {
        return when (val apiResponse = api.update(workspaceId, attributeId, buildRequest(values))) {
            is HttpResponse.Success -> {
                val configObject = apiResponse.body.data
                Result.Success(configObject!!.toAttributeValues())
            }
            is HttpResponse.NetworkError -> {
                Result.Failure(MxoException(
                    null,
                    NetworkErrorCode.NETWORK_ERROR,
                    "A failure was returned by the API"
                ))
            }
            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                // The numeric code is logged first, then NetworkErrorMapper may supply a generic
                // failure. If it returns null, the upsert-specific failure with the raw code value
                // is used.
                logger.log(CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE_HTTP_CODE, null, apiResponse.code.value)
                return NetworkErrorMapper.mapErrorCode(apiResponse.code)
                    ?: Result.Failure(MxoException(null, CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE_HTTP_CODE, apiResponse.code.value))
            }
        }
    }

    /**
     * Bulk deletion is not offered over this API, so callers always get a failure and nothing is
     * sent.
     */
    override suspend fun deleteAll(): Result<Nothing, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, className, "deleteAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, className, "deleteAll"))
    }

    /**
     * Listing is not offered here either; the selector is ignored and a failure is always
     * returned.
     */
    override suspend fun retrieveAll(selector: CaptureAttributeItem?): Result<List<AttributeValues>, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, className, "retrieveAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, className, "retrieveAll"))
    }

    /**
     * A missing workspace id or attribute id returns a wrapped NullPointerException before any
     * request is made. Both success variants count as deleted, so the shown code never returns
     * Success(false).
     */
    override suspend fun delete(selector: CaptureAttributeItem): Result<Boolean, MxoException> {
        return try {
            val workspaceId = selector.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            val attributeId = selector.id?.toString() ?: return Result.Failure(NullPointerException("Missing capture attribute Id").wrapException())
            when (val apiResponse = api.delete(workspaceId, attributeId)) {
                is HttpResponse.Success,
                is HttpResponse.SuccessNoBody -> {
                    Result.Success(true)
                }
                is HttpResponse.NetworkError -> {
                    Result.Failure(MxoException(
                        null,
                        NetworkErrorCode.NETWORK_ERROR,
                        "A failure was returned by the API"
                    ))
                }
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.UnknownError -> {
                    logger.log(CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE_HTTP_CODE, null, apiResponse.code.value)
                    NetworkErrorMapper.mapErrorCode(apiResponse.code)
                        ?: Result.Failure(MxoException(null, CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE_HTTP_CODE, apiResponse.code.value))
                }
            }
        } catch (t: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating; otherwise the Throwable catch
            // below would turn it into an ordinary failure.
            throw t
        } catch (t: Throwable) {
            // Anything else thrown by the API call or conversion ends up here and is returned as a
            // wrapped failure.
            logger.log(CaptureErrorCode.ERROR_DELETING_CAPTURE_ATTRIBUTE, t)
            Result.Failure(t.wrapException())
        }
    }

    /**
     * Requires both ids, like delete. Unlike create and update, a Success whose body has no data
     * yields Success(null) instead of throwing, while SuccessNoBody is treated as an error.
     */
    override suspend fun retrieve(selector: CaptureAttributeItem): Result<AttributeValues?, MxoException> {
        return try {
            val workspaceId = selector.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            val attributeId = selector.id?.toString() ?: return Result.Failure(NullPointerException("Missing capture attribute Id").wrapException())

            when (val apiResponse = api.retrieve(workspaceId, attributeId)) {
                is HttpResponse.NetworkError -> {
                    Result.Failure(MxoException(
                        null,
                        NetworkErrorCode.NETWORK_ERROR,
                        "A failure was returned by the API"
                    ))
                }
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    logger.log(CaptureErrorCode.ERROR_FETCHING_CAPTURE_ATTRIBUTE, null, apiResponse.code.value)
                    NetworkErrorMapper.mapErrorCode(apiResponse.code)
                        ?: Result.Failure(MxoException(null, CaptureErrorCode.ERROR_FETCHING_CAPTURE_ATTRIBUTE, apiResponse.code.value))
                }
                is HttpResponse.Success -> {
                    val configObject = apiResponse.body.data
                    Result.Success(configObject?.toAttributeValues())
                }
            }
        } catch (t: CancellationException) {
            // Cancellation must escape for the same reason as in delete.
            throw t
        } catch (t: Throwable) {
            logger.log(CaptureErrorCode.ERROR_FETCHING_CAPTURE_ATTRIBUTE, t)
            Result.Failure(t.wrapException())
        }
    }

    /**
     * Decision by example: id "42" with a config goes to update; id "42" with a null config fails
     * with ILLEGAL_UPDATE_CAPTURE_ATTRIBUTE; a null or empty id with a config goes to create; a
     * null or empty id with a null config fails with a wrapped NullPointerException.
     */
    override suspend fun upsert(selector: CaptureAttributeItem, config: AttributeValues?): Result<AttributeValues, MxoException> {
        return try {
            // A workspace id is required for both create and update
            val workspaceId = selector.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            // An existing attribute id decides between update and create
            val attributeId = selector.id?.toString()
            when {
                // the item already has an id, so this is an update operation or an illegal update operation if the new config value is null
                !attributeId.isNullOrEmpty() -> {
                    return when (config) {
                        null -> Result.Failure(MxoException(null, CaptureErrorCode.ILLEGAL_UPDATE_CAPTURE_ATTRIBUTE, attributeId))
                        else -> update(workspaceId, attributeId, config)
                    }
                }
                // if there is no pre-existing id, the new config value is used to create a new capture attribute
                else -> {
                    return when (config) {
                        null -> Result.Failure(NullPointerException("Capture Attribute Config").wrapException())
                        else -> create(workspaceId, config)
                    }
                }
            }
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            // Also catches exceptions thrown inside create, update or buildRequest, such as the !!
            // on missing data or a failed enum valueOf.
            logger.log(CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE, t)
            return Result.Failure(t.wrapException())
        }
    }
}
