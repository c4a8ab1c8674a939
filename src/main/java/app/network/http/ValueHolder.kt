package app.network.http

import http.Url
import me.v_2

data class ValueHolder(val value: v_2?) : Url {
    /**
     * A null value prints as the text "null", not as an empty string.
     */
    override fun toString(): String = value.toString()
}
