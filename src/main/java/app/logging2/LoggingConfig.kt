package app.logging2

import logwriter.Consent
import logwriter.Level2

/**
 * The logging configuration the host sets: the enabled levels and components, and the host's log
 * writers, each of which receives the entries that pass them.
 */
data class LoggingConfig(
    val levels: Set<Level2> = emptySet(),
    val components: Set<logwriter.Component> = emptySet(),
    val consents: List<Consent> = emptyList()
) {

    class LoggingConfigBuilder {
        private val levels = LinkedHashSet<Level2>()
        private val components = LinkedHashSet<logwriter.Component>()

        fun addLevel(level: Level2) = apply { levels.add(level) }

        fun setLevels(vararg levels: Level2) = apply {
            this.levels.clear()
            this.levels.addAll(levels)
        }

        fun addComponent(component: logwriter.Component) = apply { components.add(component) }

        fun setComponents(vararg components: logwriter.Component) = apply {
            this.components.clear()
            this.components.addAll(components)
        }

        fun build() = LoggingConfig(levels.toSet(), components.toSet())
    }
}
