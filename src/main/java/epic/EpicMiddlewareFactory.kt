package epic

import app.epic.Epic
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.CoroutineDispatcher
import middleware.EpicMiddleware

object EpicMiddlewareFactory {

    fun <S> create(
        serviceLocator: ServiceLocator,
        viewDispatcher: CoroutineDispatcher,
        backgroundDispatcher: CoroutineDispatcher,
        logger: Logger2,
        errorRethrown: Boolean,
        epics: List<Epic<S>>
    ) = EpicMiddleware(serviceLocator, viewDispatcher, backgroundDispatcher, logger, errorRethrown, epics)
}
