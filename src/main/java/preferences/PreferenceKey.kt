/*
 * Models preference entries as a closed set of types that share name, stringValue and belongsTo.
 * Preference uses its name as its value and belongs to "this", while the other three types take
 * all three values from the caller.
 */
package preferences

import app.state.effects.Id
import app.state.effects.Identifiable
import kotlin.random.Random

/**
 * A preference entry, identified by a random id.
 */
sealed class PreferenceKey: Identifiable {
	/**
	 * Drawn anew for each instance and kept out of the data class constructors, so entries that
	 * compare equal can still have different ids.
	 */
	override val id: Id = LongId(Random.nextLong())
	abstract val name: String
	abstract val stringValue: String
	abstract val belongsTo: String

	/**
	 * Id backed by a random long value.
	 */
	private inline class LongId(val value: Long) : Id

	data class Preference(override val name: String): PreferenceKey() {
		override val stringValue: String = name
		override val belongsTo: String = "this"
	}

	data class BoolEntry(
		override val name: String,
		override val belongsTo: String,
		override val stringValue: String
	): PreferenceKey()

	data class NumericEntry(
		override val name: String,
		override val belongsTo: String,
		override val stringValue: String
	): PreferenceKey()

	data class StringEntry(
		override val name: String,
		override val belongsTo: String,
		override val stringValue: String
	): PreferenceKey()
}
