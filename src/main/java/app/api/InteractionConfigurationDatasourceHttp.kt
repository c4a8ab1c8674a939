/*
 * Adapts the keyed Updater contract to InteractionApi HTTP calls, turning each HttpResponse
 * variant into a Result and API view objects into InteractionConfiguration models. Each public
 * method checks the ReferenceIds it needs, calls the API, then branches on the response:
 * NetworkError gives a fixed network failure, the other non-Success variants go through
 * NetworkErrorMapper with a fallback code, and Success is converted by the private extension
 * mappers. upsert routes to update or create by whether an interaction id is present, and both
 * build the body with toRequest. CancellationException is rethrown and any other Throwable becomes
 * a Failure.
 */
package app.api

import app.capture.attribute.AttributeValues
import app.capture.attribute.CapturePoint
import app.capture.attribute.CaptureAttributeSourceType
import capture.activity.CaptureTrigger
import capture.activity.http.Interaction
import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.CoreErrorCode
import app.diagnostics.NetworkErrorCode
import app.diagnostics.SystemErrorCode
import app.logging.Logger
import app.optimization.mapping.toOptimizationPoint
import app.runtime.PointPath
import app.state.effects.Updater
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import app.interaction2.InteractionConfiguration
import app.interaction2.ReferenceIds
import com.zalbetia.mxo.internal.designtime.objects.CapturePointSummaryViewObject
import com.zalbetia.mxo.internal.designtime.objects.InteractionConfigurationListViewObject
import com.zalbetia.mxo.internal.designtime.objects.InteractionConfigurationViewObject
import com.zalbetia.mxo.internal.designtime.objects.InteractionRequestObject
import com.zalbetia.mxo.internal.designtime.objects.NameObject
import com.zalbetia.mxo.internal.designtime.objects.StringIdObject
import com.zalbetia.mxo.internal.designtime.objects.StringPathObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointSummaryViewObject
import com.zalbetia.mxo.internal.designtime.objects.TrackingPointTypeObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import java.net.URI
import kotlin.coroutines.cancellation.CancellationException

/**
 * HTTP implementation of the Datasource service
 */
 class InteractionConfigurationDatasourceHttp(private val api: InteractionApi,
                                             private val logger: Logger) : Updater<InteractionConfiguration?, ReferenceIds> {

    /**
     * Passed as the class-name argument in the METHOD_NOT_SUPPORTED log and error; simpleName is
     * nullable, so toString() would yield "null" rather than throw.
     */
    private val tag = InteractionConfigurationDatasourceHttp::class.simpleName.toString()

    /**
     * Attempts to retrieve information about an interaction configuration using the designtime API.
     */
    override suspend fun retrieve(key: ReferenceIds): Result<InteractionConfiguration?, MxoException> {
       try {
            // The elvis return exits retrieve with a wrapped NullPointerException before any
            // request is sent; the same pattern guards the next id.
            val workspaceId = key.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            val interactionId = key.interactionId?.toString() ?: return Result.Failure(NullPointerException("Missing interaction Id").wrapException())

            // Exceptions thrown by the API call, or by the mappers below, land in the Throwable
            // catch and come back as a Failure.
            val getIaResponse = api.getInteraction(workspaceId, interactionId)

            return when (getIaResponse) {
                is HttpResponse.NetworkError -> Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    // SuccessNoBody is grouped with the errors because a retrieve needs a body to
                    // build a configuration from.
                    logger.d(CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION_HTTP_CODE, null, getIaResponse.code.value)
                    // If the mapper returns null for this code, the generic fetch error carries
                    // the raw code value instead.
                    NetworkErrorMapper.mapErrorCode(getIaResponse.code) ?: Result.Failure(MxoException(null, CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION, getIaResponse.code.value))
                }
                is HttpResponse.Success -> {
                    // A Success whose data is null yields Success(null), so callers must read a
                    // null value as no configuration rather than as an error.
                    val interactionConfig = getIaResponse.body.data?.toInteractionConfig()
                    Result.Success(interactionConfig)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.d(CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * Retrieves the interaction configurations of a host site using the designtime API.
     */
    override suspend fun retrieveAll(key: ReferenceIds?): Result<List<InteractionConfiguration>, MxoException> {
        try {
            // key is nullable here; once this elvis passes, key is smart-cast to non-null, which
            // is why the next line uses key without a safe call.
            val workspaceId = key?.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            val hostSiteKey = key.touchpointId?.toString() ?: return Result.Failure(NullPointerException("Missing host site key").wrapException())

            // The touchpoint id from the key is sent as the host site key.
            val pageCallResponse = api.getPages(workspaceId, hostSiteKey)

            return when (pageCallResponse) {
                is HttpResponse.NetworkError -> Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    logger.d(CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION_HTTP_CODE, null, pageCallResponse.code.value)
                    NetworkErrorMapper.mapErrorCode(pageCallResponse.code) ?: Result.Failure(MxoException(null, CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION, pageCallResponse.code.value))
                }
                is HttpResponse.Success -> {
                    // Null data or null items both collapse to an empty list, so a successful call
                    // never returns a null list.
                    val interactionConfigs = pageCallResponse.body.data?.toInteractionConfigs().orEmpty()
                    Result.Success(interactionConfigs)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logger.d(CoreErrorCode.ERROR_FETCHING_INTERACTION_CONFIGURATION, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * Upserts interaction. Updates the interaction when the key holds an interaction id, otherwise creates it.
     */
    override suspend fun upsert(key: ReferenceIds, value: InteractionConfiguration?): Result<InteractionConfiguration?, MxoException> {
        try {
            val workspaceId = key.workspaceId?.toString() ?: return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            val tpId = key.touchpointId?.toString() ?: return Result.Failure(NullPointerException("Missing Touchpoint Id").wrapException())
            // The interaction id is optional here; an empty string is treated the same as a
            // missing id.
            val interactionId = key.interactionId?.toString()

            // Routing table: id "a1" with a null value is refused as an illegal update; id "a1"
            // with a value goes to update; a null or empty id with a value goes to create; a null
            // or empty id with a null value fails with a wrapped NullPointerException.
            if (!interactionId.isNullOrEmpty() && value == null) {
                val ex = MxoException(null, CoreErrorCode.ILLEGAL_UPDATE_INTERACTION_CONFIGURATION,
                    interactionId)

                return Result.Failure(ex)
            } else if (!interactionId.isNullOrEmpty() && value != null) {
                return update(workspaceId, interactionId, tpId, value)
            } else {
                value ?: return Result.Failure(NullPointerException("Capture Interaction Config").wrapException())
                return create(workspaceId, tpId, value)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // update and create have no catch of their own, so exceptions from their API calls and
            // mapping are logged and wrapped here.
            logger.d(CoreErrorCode.ERROR_UPSERTING_INTERACTION_CONFIGURATION_HTTP_CODE, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * Method not supported
     */
    override suspend fun delete(key: ReferenceIds): Result<Boolean, MxoException> {
        // Fails without calling the API; deleteAll behaves the same way.
        logger.d(SystemErrorCode.METHOD_NOT_SUPPORTED, null, tag, "delete")
        return Result.Failure(MxoException(null, SystemErrorCode.METHOD_NOT_SUPPORTED,
        tag,
        "delete"))
    }

    /**
     * Method not supported
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.d(SystemErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(MxoException(null, SystemErrorCode.METHOD_NOT_SUPPORTED,
            tag,
            "deleteAll"))
    }

    /**
     * The organization parameter receives the workspace id chosen in upsert.
     */
    private suspend fun update(organization: String,
                               interactionId: String,
                               touchpointId: String,
                               interactionConfig: InteractionConfiguration): Result<InteractionConfiguration?, MxoException> {
        val updateResponse = api.updateInteraction(organization, interactionId, interactionConfig.toRequest(touchpointId))

        return when (updateResponse) {
            is HttpResponse.NetworkError -> Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                // Unlike the retrieve paths, this branch does not log the HTTP code before mapping
                // it.
                NetworkErrorMapper.mapErrorCode(updateResponse.code) ?: Result.Failure(MxoException(null, CoreErrorCode.ERROR_UPSERTING_INTERACTION_CONFIGURATION_HTTP_CODE, updateResponse.code.value))
            }
            is HttpResponse.Success -> {
                val ia = updateResponse.body.data?.toInteractionConfig()
                Result.Success(ia)
            }
        }
    }

    /**
     * Extension on a nullable receiver: a null summary still builds an Interaction only if
     * AttributeValues.attribute gives a non-null id for a null input; otherwise requireNotNull
     * throws IllegalArgumentException.
     */
    private fun TrackingPointSummaryViewObject?.toTrackingPoint(): Interaction {
        var trackingType = CaptureTrigger.ON_LOAD
        var selector: PointPath? = null

        // Only an ON_CLICK type gets a selector, built from the path; any other type, or a null
        // summary, stays ON_LOAD with no selector.
        if (this?.typeName == TrackingPointTypeObject.ON_CLICK) {
            trackingType = CaptureTrigger.ON_CLICK
            selector = this.path?.let{
                PointPath(it.value)
            }
        }

        // Missing name, proposition, event type and attribute name fields become empty InlineText
        // values.
        return Interaction(id = requireNotNull(AttributeValues.attribute(this?.id?.value)),
            name = InlineText(this?.name?.value ?: ""),
            selectorDigest = selector,
            trigger = trackingType,
            propositionName = InlineText(this?.propositionName?.value ?: ""),
            eventTypeName = InlineText(this?.eventTypeName?.value ?: ""),
            attrValueName = InlineText(this?.dataAdapterAttributeName?.value ?: ""))
    }

    private fun CapturePointSummaryViewObject?.toCapturePoint(): CapturePoint {
        // Unlike the other text fields, attributeName stays null when absent instead of becoming
        // empty.
        return CapturePoint(id = requireNotNull(AttributeValues.attribute(this?.id?.value)),
            name = InlineText(this?.name?.value ?: ""),
            digest = PointPath(this?.path?.value ?: ""),
            attribute = CaptureAttributeSourceType.valueOf(this?.typeName?.value ?: ""),
            attributeName = this?.dataAdapterAttributeName?.value?.let { InlineText(it) })
    }

    /**
     * List entries carry only id, name and path; capture, activity and optimization summaries are
     * not filled here.
     */
    private fun InteractionConfigurationListViewObject.toInteractionConfigs(): List<InteractionConfiguration>{
        return this.items?.map {
            InteractionConfiguration(
                id = it.id?.let{id-> AttributeValues.attribute(id.value)},
                name = it.name?.let{name -> InlineText(name.value)},
                path = it.path?.let{ path -> URI.create(path.value)}
            )
        } ?: emptyList()
    }

    /**
     * Builds a configuration from whatever fields are present; absent id, name and path map to
     * null.
     */
    private fun InteractionConfigurationViewObject.toInteractionConfig(): InteractionConfiguration? {
        return InteractionConfiguration(
            id = this.id?.let{id-> AttributeValues.attribute(id.value)},
            name = this.name?.let{name -> InlineText(name.value)},
            path = this.path?.let{ path -> URI.create(path.value)},
            captureAttributeSummaries = this.capturePointsSummaries?.map{it.toCapturePoint()} ?: emptyList(),
            captureActivitySummaries = this.trackingPointsSummaries?.map{it.toTrackingPoint()} ?: emptyList(),
            optimizationPointsSummaries = this.optimizationPointsSummaries?.mapNotNull{ point ->
                point.toOptimizationPoint()
            },
            verifiedIfVisited = this.verifiedIfVisited?.value
        )
    }

    /**
     * The same as update but without an interaction id, so the server assigns the identity of the
     * created configuration.
     */
    private suspend fun create(
        organization: String,
        touchpointId: String,
        interactionConfig: InteractionConfiguration
    ): Result<InteractionConfiguration?, MxoException> {
        // The request body comes from toRequest, so the same defaults apply as for an update.
        val createNewInteractionResponse = api.createInteraction(organization, interactionConfig.toRequest(touchpointId))

        return when (createNewInteractionResponse) {
            is HttpResponse.NetworkError -> Result.Failure(MxoException(null, NetworkErrorCode.NETWORK_ERROR, "A failure was returned by the API"))
            is HttpResponse.ApiError,
            is HttpResponse.ApiErrorNoBody,
            is HttpResponse.SuccessNoBody,
            is HttpResponse.UnknownError -> {
                NetworkErrorMapper.mapErrorCode(createNewInteractionResponse.code) ?: Result.Failure(MxoException(null, CoreErrorCode.ERROR_UPSERTING_INTERACTION_CONFIGURATION_HTTP_CODE, createNewInteractionResponse.code.value))
            }
            is HttpResponse.Success -> {
                val ia = createNewInteractionResponse.body.data?.toInteractionConfig()
                Result.Success(ia)
            }
        }
    }


    /**
     * Null fields get defaults before sending: name becomes "", path becomes "", and
     * verifiedIfVisited becomes false.
     */
    private fun InteractionConfiguration.toRequest(touchpointId:String):InteractionRequestObject {
        return InteractionRequestObject(
            touchpointId = StringIdObject(touchpointId),
            name = NameObject(name?.value ?: ""),
            path = if (path != null) {
                // toASCIIString percent-encodes any non-ASCII characters, so a path containing é
                // is sent as %C3%A9.
                StringPathObject(path.toASCIIString())
            } else {
                StringPathObject("")
            },
            verifiedIfVisited = verifiedIfVisited ?: false
        )
    }
}
