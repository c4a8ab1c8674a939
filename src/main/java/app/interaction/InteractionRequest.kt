/*
 * Request pairing an Interaction with string properties. Both default to the root path "/" and an
 * empty map. Build it directly or through the nested fluent builder.
 */
package app.interaction

import java.net.URI

data class InteractionRequest( val interaction : Interaction = Interaction(URI.create("/")) ,
                     val properties : Map<String, String>? = emptyMap() )
{

    override fun toString(): String =
        "MXOInteractionRequest(interaction=$interaction, properties=$properties)"

    /**
     * The builder starts from the same defaults as the constructor, and every with-method returns
     * this so calls can be chained.
     */
    class InteractionRequestBuilder {

        var interaction : Interaction = Interaction(URI.create("/"))
        var properties : Map<String, String> = emptyMap()

        fun build() : InteractionRequest {

            return InteractionRequest( interaction,properties )
        }

        fun withInteraction( interaction: Interaction? ) : InteractionRequestBuilder {

            // A null argument keeps the current value, so withInteraction(null) on a new builder
            // still gives Interaction("/").
            interaction?.let { this.interaction = it }

            return this
        }

        fun withProperties( properties: Map<String, String>? ) : InteractionRequestBuilder {

            // With null the previous map is kept, so build never passes null properties even
            // though the constructor allows them.
            properties?.let { this.properties = it }

            return this
        }
    }

}
