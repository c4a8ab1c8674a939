package app.state.effects

/**
 * The identifier of an entity. Each kind of entity has its own implementation; the SDK's Json
 * serializes the registered ones polymorphically.
 */
interface Id
