/*
 * Stores and fetches ElveLor attributes over HTTP through ElveLorApi, keyed by the workspace and
 * attribute IDs in an EvriZoRequest. Each operation turns every HttpResponse variant into a
 * Result: success bodies go through toElveLor, and errors are logged and passed to
 * NetworkErrorMapper, falling back to an MxoException that carries the HTTP code. Creation goes
 * through upsert, which hands a 409 conflict to retryNameConflict so the create is retried under
 * numbered names. CancellationException is rethrown so coroutine cancellation still propagates,
 * while any other throwable is logged and returned as a failure. Updating an existing attribute
 * and deleteAll always fail without calling the API.
 */
package elvelor

import app.diagnostics.CoreErrorCode
import app.diagnostics.ElveLorError
import app.diagnostics.NetworkErrorCode
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributeRequestObject
import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributeTypeObject
import com.zalbetia.mxo.internal.designtime.objects.DataAdapterAttributeViewObject
import com.zalbetia.mxo.internal.designtime.objects.DescriptionObject
import com.zalbetia.mxo.internal.designtime.objects.NameObject
import com.zalbetia.mxo.internal.designtime.objects.TransformationTypeObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import http.HttpResponseCode
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no per-call state; apart from tag, each operation depends only on its arguments and the
 * injected api and logger.
 */
class EvriZoDatasourceHttp(private val api: ElveLorApi, private val logger: Logger2) : Updater<ElveLor?, EvriZoRequest> {

    /**
     * Used only to identify this class in the METHOD_NOT_SUPPORTED log entry and failure; a null
     * simpleName would become the text "null".
     */
    private val tag = EvriZoDatasourceHttp::class.simpleName.toString()

    // Creates the attribute under a numbered name ("<name> - n") as long as the API reports a name conflict
    private suspend fun retryNameConflict(workspaceId: String, request: DataAdapterAttributeRequestObject, retryNumber: Int = 1):
            Result<ElveLor?, MxoException> {

        // Bounds the retries to suffixes 1 through 5. For base name "Age", the API sees "Age - 1"
        // up to "Age - 5". The sixth call returns a 409 failure without sending a request.
        if (retryNumber > 5) {
            return Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_409, "A failure was returned by the API"))
        }

        // Built from the unchanged original request on every attempt, so suffixes replace each
        // other ("Age - 2") rather than pile up ("Age - 1 - 2").
        val newName = "${request.name.value} - ${retryNumber}"
        val newRequest = request.copy(name = NameObject(newName))

        val result = api.create(workspaceId, newRequest)

        return when(result) {

            is HttpResponse.ApiError -> {

                when (result.code) {

                    HttpResponseCode.CODE_409_CONFLICT -> {
                        // Recurses with the original request and the next number; the cap above
                        // limits the depth to five attempts.
                        retryNameConflict(workspaceId, request, retryNumber + 1)
                    }

                    else -> {
                        // Any non-409 API error ends the retries; unlike upsert, this path skips
                        // NetworkErrorMapper and reports only the HTTP code.
                        logger.log(ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                            null, result.code.value)
                        Result.Failure(
                            MxoException(
                                null,
                                ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                                result.code.value
                            )
                        )
                    }
                }

            }

            is HttpResponse.Success -> {
                // A successful response with no data yields Success(null), not a failure.
                Result.Success(toElveLor(result.body.data))
            }

            else -> {
                // Every other variant, network errors included, is logged and failed with the same
                // creation error code and result.code.
                logger.log(ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                    null, result.code.value)
                Result.Failure(MxoException(null, ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE, result.code.value))
            }
        }

    }


    /**
     * Returns null for a null input and otherwise converts the view object field by field. A
     * missing id falls back to DEFAULT_ID, a missing data type to BOOLEAN and a missing
     * transformation type to AS_PROVIDED. Nested attributes are converted recursively, with null
     * results dropped. valueOf throws when a name has no matching constant, and the callers' catch
     * blocks turn that into a failure result.
     */
    private fun toElveLor(dataAdapterAttributeViewObject: DataAdapterAttributeViewObject?): ElveLor? {

        return dataAdapterAttributeViewObject?.let {
            ElveLor(
                id = ElveLor.Companion.idOf(it.id) ?: ElveLor.DEFAULT_ID,
                attributes = it.attributes?.mapNotNull { attribute ->  toElveLor(attribute) },
                dataType = it.dataType?.name?.let { dataType -> AttributeDataType.valueOf(dataType) } ?: AttributeDataType.BOOLEAN,
                alias = it.alias?.let { alias -> InlineText(alias.value) },
                description = it.description?.value,
                apiName = it.keyApiName?.let { apiName -> InlineText(apiName.value) },
                transformationType = it.transformationType?.name?.let { transformationType -> TransformationType.valueOf(transformationType) } ?: TransformationType.AS_PROVIDED,
                name = it.name?.value,
                enabled = it.isEnabled.value
            )
        }

    }

    /**
     * The parameter is the whole request despite its name. A null request or null workspace ID
     * gives a wrapped NullPointerException failure, and the API is not called.
     */
    override suspend fun retrieveAll(workspaceId: EvriZoRequest?): Result<List<ElveLor?>, MxoException> {

        return try {

            workspaceId?.workspaceId?.toString()?.let { id ->

                when (val result = api.retrieveAll(id)) {

                    is HttpResponse.NetworkError -> {
                        // Network errors are returned without being logged, unlike the other error
                        // variants.
                        Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                    }

                    is HttpResponse.ApiError, is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                        logger.log(ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES_HTTP_CODE,
                            null, result.code.value)
                        // NetworkErrorMapper returns null when it has no mapping for the code, and
                        // the generic retrieval error carrying the code is used instead.
                        app.designtime.interaction.NetworkErrorMapper.mapErrorCode<List<ElveLor?>>(result.code) ?:
                        Result.Failure(MxoException(null, ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE,
                            result.code.value))
                    }

                    is HttpResponse.Success -> {
                        // Reads the list from the response's attributes; missing data or a missing
                        // list yields an empty list, and entries that convert to null are left
                        // out.
                        Result.Success(result.body.data?.attributes?.mapNotNull { toElveLor(it) }.orEmpty())
                    }

                }

            } ?: Result.Failure(NullPointerException("Workspace Id").wrapException())

        } catch (ex: CancellationException) {
            // Must be caught before Throwable; otherwise the catch-all below would turn
            // cancellation into an ordinary failure result.
            throw ex
        } catch (ex: Throwable) {
            // Covers exceptions from the API call and from toElveLor, such as an unknown enum
            // name.
            logger.log(ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES, ex)
            Result.Failure(ex.wrapException())
        }

    }

    /**
     * Logs and fails on every call without contacting the API.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.log(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "deleteAll"))
    }

    /**
     * Needs both IDs. The workspace ID is checked first, so when both are missing the failure
     * names "Workspace Id".
     */
    override suspend fun delete(id: EvriZoRequest): Result<Boolean, MxoException> {

        return try {

            id.workspaceId?.toString()?.let { workspaceId ->

                id.attributeId?.toString()?.let { attributeId ->

                    when (val result = api.delete(workspaceId, attributeId)) {

                        is HttpResponse.NetworkError -> {
                            Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                        }

                        is HttpResponse.ApiError, is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                            logger.log(ElveLorError.ERROR_DELETING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                                null, result.code.value)
                            app.designtime.interaction.NetworkErrorMapper.mapErrorCode<Boolean>(result.code) ?:
                            Result.Failure(MxoException(null, ElveLorError.ERROR_DELETING_CUSTOMER_ATTRIBUTE,
                                result.code.value))
                        }

                        is HttpResponse.Success -> {
                            // Only Success reports true; SuccessNoBody goes through the error
                            // branch above.
                            Result.Success(true)
                        }
                    }

                } ?: Result.Failure(NullPointerException("Attribute Id").wrapException())

            } ?: Result.Failure(NullPointerException("Workspace Id").wrapException())

        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            logger.log(ElveLorError.ERROR_DELETING_CUSTOMER_ATTRIBUTE, ex)
            Result.Failure(ex.wrapException())
        }

    }

    /**
     * Same checks and error handling as delete; a successful response without data returns
     * Success(null).
     */
    override suspend fun retrieve(id: EvriZoRequest): Result<ElveLor?, MxoException> {

        return try {

            id.workspaceId?.toString()?.let { workspaceId ->

                id.attributeId?.toString()?.let { attributeId ->

                    when (val result = api.retrieve(workspaceId, attributeId)) {

                        is HttpResponse.NetworkError -> {
                            Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                        }

                        is HttpResponse.ApiError, is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                            logger.log(ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                                null, result.code.value)
                            app.designtime.interaction.NetworkErrorMapper.mapErrorCode<ElveLor?>(result.code) ?:
                            Result.Failure(MxoException(null, ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE,
                                result.code.value))
                        }

                        is HttpResponse.Success -> {
                            Result.Success(toElveLor(result.body.data))
                        }
                    }

                } ?: Result.Failure(NullPointerException("Attribute Id").wrapException())

            } ?: Result.Failure(NullPointerException("Workspace Id").wrapException())

        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            logger.log(ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE, ex)
            Result.Failure(ex.wrapException())
        }

    }

    /**
     * Creates attributes only. The checks run in this order: a non-empty attribute ID fails first,
     * then a null input or empty name, then a missing workspace ID.
     */
    override suspend fun upsert(id: EvriZoRequest, input: ElveLor?): Result<ElveLor?, MxoException> {

        return try {

            // Updating an existing attribute is not supported
            if (!id.attributeId?.toString().isNullOrEmpty()) {
                // Returned directly from inside try, so it is neither logged nor passed to
                // wrapException.
                return Result.Failure(MxoException(cause = IllegalStateException("Update not supported")))
            }

            // Rejecting an empty name here also keeps retryNameConflict from building names such
            // as " - 1".
            if (input == null || input.name.isNullOrEmpty()) {
                return Result.Failure(NullPointerException("Customer Attribute").wrapException())
            }

            id.workspaceId?.toString()?.let { workspaceId ->

                val request = DataAdapterAttributeRequestObject(
                    NameObject(input.name),
                    input.alias?.let { value -> NameObject(value.value) },
                    TransformationTypeObject.valueOf(input.transformationType.name),
                    DataAdapterAttributeTypeObject.valueOf(input.dataType.name),
                    input.description?.let { value -> DescriptionObject(value) }
                )

                // Enum values are carried across by constant name; a name with no counterpart in
                // the request enums throws and is caught below.
                val result = api.create(workspaceId, request)

                when (result) {

                    is HttpResponse.ApiError -> {

                        when (result.code) {

                            HttpResponseCode.CODE_409_CONFLICT -> {
                                // Starts numbering at 1 with the original request; the retry
                                // result, success or failure, becomes this call's result.
                                retryNameConflict(workspaceId, request)
                            }

                            else -> {
                                logger.log(
                                    ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                                    null, result.code.value
                                )
                                // Non-409 API errors try the mapper first, then fall back to the
                                // creation error code carrying the HTTP code.
                                app.designtime.interaction.NetworkErrorMapper.mapErrorCode<ElveLor?>(result.code) ?:
                                Result.Failure(
                                    MxoException(
                                        null,
                                        ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                                        result.code.value
                                    )
                                )
                            }
                        }

                    }

                    is HttpResponse.NetworkError -> {
                        // Network errors are returned without logging, as in the other operations.
                        Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                    }

                    is HttpResponse.ApiErrorNoBody, is HttpResponse.SuccessNoBody, is HttpResponse.UnknownError -> {
                        logger.log(ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE,
                            null, result.code.value)
                        app.designtime.interaction.NetworkErrorMapper.mapErrorCode<ElveLor?>(result.code) ?:
                        Result.Failure(
                            MxoException(
                                null,
                                ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE,
                                result.code.value
                            )
                        )
                    }

                    is HttpResponse.Success -> {
                        // A successful create with no data in the body yields Success(null).
                        Result.Success(toElveLor(result.body.data))
                    }
                }

            } ?: Result.Failure(NullPointerException("Workspace Id").wrapException())

        } catch (ex: CancellationException) {
            // Cancellation also propagates from retryNameConflict, which runs inside this try
            // block.
            throw ex
        } catch (ex: Throwable) {
            // Exceptions from retryNameConflict and toElveLor end up here too.
            logger.log(ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE, ex)
            Result.Failure(ex.wrapException())
        }

    }

}
