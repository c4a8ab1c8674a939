/*
 * Fetches a workspace's root propositions over the API and converts them into Proposition trees,
 * turning every outcome into a Result instead of throwing. retrieveAll takes the workspace id from
 * the key, calls getRoots and branches on the HttpResponse variant. A successful body is mapped
 * recursively through mapProposition. The other variants, except network errors, go through
 * NetworkErrorMapper and fall back to a proposition fetch error that carries the status code.
 * Cancellation is rethrown, while any other throwable is logged and wrapped; single-item retrieve
 * always fails.
 */
package propositions

import app.designtime.interaction.NetworkErrorMapper
import app.diagnostics.CoreErrorCode
import app.diagnostics.NetworkErrorCode
import app.diagnostics.PropositionFetchErrorCode
import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.InlineText
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import com.zalbetia.mxo.internal.designtime.objects.PropositionViewObject
import com.zalbetia.mxo.internal.network.http.HttpResponse
import kotlin.coroutines.cancellation.CancellationException
import proposition.Proposition
import proposition.PropositionCode
import proposition.PropositionPath
import proposition.PropositionType

internal class PropositionsDatasource(
    private val api: PropositionsApi,
    private val logger: Logger2
) : Retriever<Proposition, PropositionsDataSourceKey> {

    /**
     * The simple class name, passed as an argument when logging and reporting the unsupported
     * retrieve call.
     */
    private val tag = PropositionsDatasource::class.simpleName.toString()

    /**
     * Converts one view object and, recursively, all its children. Absent optional fields become
     * null and absent children become an empty list. The type is matched by constant name, so
     * valueOf throws on an unknown name, and retrieveAll's Throwable catch turns that into a
     * failure.
     */
    private fun mapProposition(propositionViewObject: PropositionViewObject): Proposition {
        return Proposition(
            propositionViewObject.name?.let { name -> InlineText(name.value) },
            propositionViewObject.path?.let { path -> PropositionPath(path.value) },
            propositionViewObject.code?.let { code -> PropositionCode(code.value) },
            propositionViewObject.type?.let { type -> PropositionType.valueOf(type.name) },
            propositionViewObject.children?.map { propositionViewObject -> mapProposition(propositionViewObject) }
                ?: listOf(),
            Proposition.propositionId(propositionViewObject.id?.value),
            Proposition.propositionId(propositionViewObject.parentId?.value)
        )
    }

    override suspend fun retrieveAll(
        key: PropositionsDataSourceKey?
    ): Result<List<Proposition>, MxoException> {
        try {
            // A null key or null workspace id returns a failure from inside the call argument, so
            // no request is sent.
            when (val response = api.getRoots(workspaceId = key?.workspaceId?.toString()
                ?: return Result.Failure(NullPointerException("Workspace Id").wrapException()))) {

                is HttpResponse.Success -> return Result.Success(response.body.data?.propositions?.map { propositionViewObject -> mapProposition(propositionViewObject) }
                    ?: listOf())

                is HttpResponse.SuccessNoBody -> return NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(MxoException(
                        null,
                        PropositionFetchErrorCode.ERROR_GETTING_PROPOSITIONS,
                        response.code.value
                    ))

                is HttpResponse.ApiError -> return NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(MxoException(
                        null,
                        PropositionFetchErrorCode.ERROR_GETTING_PROPOSITIONS,
                        response.code.value
                    ))

                is HttpResponse.ApiErrorNoBody -> return NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(MxoException(
                        null,
                        PropositionFetchErrorCode.ERROR_GETTING_PROPOSITIONS,
                        response.code.value
                    ))

                is HttpResponse.NetworkError -> return Result.Failure(MxoException(
                    null,
                    NetworkErrorCode.NETWORK_ERROR,
                    "A failure was returned by the API"
                ))

                is HttpResponse.UnknownError -> return NetworkErrorMapper.mapErrorCode(response.code)
                    ?: Result.Failure(MxoException(
                        null,
                        PropositionFetchErrorCode.ERROR_GETTING_PROPOSITIONS,
                        response.code.value
                    ))
            }
        } catch (t: CancellationException) {
            // Cancellation must propagate so the coroutine stops; otherwise the Throwable catch
            // below would report it as a fetch error.
            throw t
        } catch (t: Throwable) {
            // Catches any other throwable from the call or the mapping, logs it, and returns it
            // wrapped instead of rethrowing.
            logger.error(PropositionFetchErrorCode.ERROR_GETTING_PROPOSITIONS, t)
            return Result.Failure(t.wrapException())
        }
    }

    override suspend fun retrieve(key: PropositionsDataSourceKey): Result<Proposition, MxoException> {
        // The API exposes only the root listing, so single-item lookup logs and returns
        // METHOD_NOT_SUPPORTED for every key.
        logger.error(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieve")
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag, "retrieve"))
    }
}
