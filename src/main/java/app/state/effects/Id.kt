package app.state.effects

/** An entity's id; each kind of entity has its own value type implementing it. */
interface Id
