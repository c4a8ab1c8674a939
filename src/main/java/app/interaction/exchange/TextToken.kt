/*
 * Wraps an optional string as a datasource key and id whose equality and hash depend only on the
 * text, with one shared empty instance.
 */
package app.interaction.exchange

import app.state.effects.DatasourceKey
import app.state.effects.Id

/**
 * Wraps an optional text value; the empty token holds null.
 */
class TextToken private constructor(val text : String?) : DatasourceKey, Id {

    companion object {
        private val EMPTY = TextToken(null)
        fun of(s : String?) = TextToken(s)
        fun empty() = EMPTY
    }

    /**
     * Text "42" yields 42, non-numeric text such as "abc" yields null, and the empty token yields
     * null.
     */
    fun toLong() : Long? = if (text != null) text.toLongOrNull() else null

    override fun equals(other : Any?) : Boolean = (other as? TextToken)?.text == (this.text)
    override fun hashCode() : Int {
        return text?.hashCode() ?: 0
    }

    override fun toString() = text ?:""
}
