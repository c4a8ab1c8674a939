/*
 * Holds an interaction and a response code, with a builder whose setters ignore null so that a
 * field keeps its previous or default value.
 */
package app.interaction

import java.net.URI

data class ResponseCodeRequest(
    val interaction: Interaction = Interaction(URI.create("")),
    val responseCode: ResponseCode = ResponseCode("")
) {
    /**
     * Replaces the generated toString so it prints a different prefix while keeping the same field
     * listing.
     */
    override fun toString(): String =
        "MXOResponseCodeRequest(interaction=$interaction, responseCode=$responseCode)"

    class Builder {
        private var interaction: Interaction = Interaction(URI.create(""))
        private var responseCode: ResponseCode = ResponseCode("")

        fun build(): ResponseCodeRequest = ResponseCodeRequest(interaction, responseCode)

        fun setInteraction(interaction: Interaction?): Builder = this.apply {
            interaction?.also { this.interaction = it }
        }

        fun setResponseCode(responseCode: ResponseCode?): Builder = this.apply {
            responseCode?.also { this.responseCode = it }
        }
    }
}
