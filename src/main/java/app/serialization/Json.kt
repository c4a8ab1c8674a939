package app.serialization

import app.config.Release
import app.state.effects.Id
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.plus
import kotlinx.serialization.modules.polymorphic

/**
 * Creates a lenient [Json] format that ignores unknown keys and adds the contextual and polymorphic
 * serializers to its serializers module.
 */
fun createJson() = Json {
    isLenient = true
    ignoreUnknownKeys = true
    encodeDefaults = true
    prettyPrint = true
    // The polymorphic type key is written under this name, so no serialized property may use it.
    classDiscriminator = "#sdkClass"
    // The custom entries are added to the existing module, so no serializers are dropped.
    serializersModule = serializersModule + SerializersModule {
        contextual(Throwable::class, ThrowableSerializer)
        contextual(Nothing::class, NothingSerializer)
        polymorphic(Id::class) {
            subclass(Release.ReleaseId::class, Release.ReleaseId.serializer())
        }
    }
}
