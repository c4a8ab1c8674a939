/*
 * Loads a workspace's releases over HTTP and turns each returned view object into a Release with a
 * derived status. retrieveAll checks the key, calls the API, and maps each item through toRelease,
 * which uses decodeReleaseId to read the encoded id as a number. Any response other than Success
 * is logged with its HTTP code and returned as a failure. The other Updater operations do no work
 * and just log and return a not-supported failure.
 */
package app.config

import app.diagnostics.CoreErrorCode
import app.diagnostics.TouchpointErrorCode
import app.encoding.Base64Codec
import app.logging2.Logger2
import app.state.effects.Updater
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.ReleaseViewObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import kotlin.coroutines.cancellation.CancellationException

/**
 * HTTP backed [Release] data source. Only [retrieveAll] is supported; the other operations
 * log and fail with [CoreErrorCode.METHOD_NOT_SUPPORTED].
 */
internal class ReleaseDatasourceHttp(
    private val api: ReleasesApi,
    private val base64: Base64Codec,
    private val logger: Logger2
) : Updater<Release, ReleaseDataSourceKey> {
    /**
     * Passed to the not-supported log entries and exceptions so they name this class.
     */
    private val tag = "ReleaseDatasourceHttp"

    /**
     * Base64-decodes the id and parses the decoded value as a Long; a thrown error is logged and
     * gives null, while a non-numeric value gives null without logging.
     */
    private fun decodeReleaseId(id: String): Long? =
        runCatching { base64.decode(id.toByteArray()).toLongOrNull() }
            .getOrElse { caught -> logger.logThrowable(caught); null }


    private fun ReleaseViewObject.toRelease(): Release {
        val releaseId: Long = id?.let { decodeReleaseId(it.value) } ?: 0L
        // Checked in order: launchpad wins over live, then a negative decoded id means in the
        // works. For example, flags both false and an id decoding to -5 gives IN_THE_WORKS; a
        // missing or undecodable id becomes 0 and gives ARCHIVED.
        val status = when {
            this.isLaunchpad.value -> ExperienceStatus.LAUNCHPAD
            this.isLive.value -> ExperienceStatus.LIVE
            releaseId  < 0L -> ExperienceStatus.IN_THE_WORKS
            else -> ExperienceStatus.ARCHIVED
        }

        // The Release id is built from the raw encoded string, not from the decoded number.
        return Release(
            id = this.id?.let { Release.createId(it.value) },
            status = status,
            lastUpdatedDate = lastModifiedDate?.value,
            name = name?.let { InlineText(it.value) },
            lastUpdatedBy = lastModifiedBy?.name?.let { InlineText(it.value) }
        )
    }

    override suspend fun retrieveAll(key: ReleaseDataSourceKey?): Result<List<Release>, MxoException> {
        return try {
            val workspaceId = key?.workspaceId?.toString()
            // A null key or workspace id returns a failure before any request is made.
            if (key == null || workspaceId == null) {
                return Result.Failure(NullPointerException("Missing Workspace Id").wrapException())
            }

            when (val response = api.fetchReleases(workspaceId, key.includeLaunchpad)) {
                is HttpResponse.Success -> {
                    // A null data list yields an empty successful list rather than a failure.
                    val releases = response.body.data?.map { it.toRelease() } ?: emptyList()
                    Result.Success(releases)
                }
                is HttpResponse.ApiError,
                is HttpResponse.ApiErrorNoBody,
                is HttpResponse.NetworkError,
                is HttpResponse.SuccessNoBody,
                is HttpResponse.UnknownError -> {
                    // SuccessNoBody is also treated as a failure here, reported with its response
                    // code.
                    val code = response.code.value
                    logger.logError(TouchpointErrorCode.ERROR_FETCH_ALL_RELEASES_HTTP_CODE, null, code)
                    Result.Failure(
                        MxoException(
                            null,
                            TouchpointErrorCode.ERROR_FETCH_ALL_RELEASES_HTTP_CODE,
                            code
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being turned into a failed
            // result.
            throw e
        } catch (e: Throwable) {
            // Any other throwable, including one from mapping a release, is logged and returned as a
            // failure.
            logger.logError(TouchpointErrorCode.ERROR_FETCH_ALL_RELEASES, e)
            return Result.Failure(e.wrapException())
        }
    }

    /**
     * The tag and operation name go to both the log entry and the exception.
     */
    override suspend fun retrieve(key: ReleaseDataSourceKey): Result<Release, MxoException> {
        logger.logError(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieve")
        return Result.Failure(
            MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            tag,
            "retrieve"
        ))
    }

    /**
     * Writes are not supported, so nothing is sent to the API.
     */
    override suspend fun upsert(key: ReleaseDataSourceKey, input: Release): Result<Release, MxoException> {
        logger.logError(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "upsert")
        return Result.Failure(
            MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            tag,
            "upsert"
        ))
    }

    override suspend fun delete(key: ReleaseDataSourceKey): Result<Boolean, MxoException> {
        logger.logError(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "delete")
        return Result.Failure(
            MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            tag,
            "delete"
        ))
    }

    /**
     * Like delete, this always fails and never changes stored data.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> {
        logger.logError(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "deleteAll")
        return Result.Failure(
            MxoException(
            null,
            CoreErrorCode.METHOD_NOT_SUPPORTED,
            tag,
            "deleteAll"
        ))
    }
}
