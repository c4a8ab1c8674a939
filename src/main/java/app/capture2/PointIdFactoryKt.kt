/*
 * Exposes PointId.create to Java callers as PointIdFactoryKt.createPointId.
 */
@file:JvmName("PointIdFactoryKt")

package app.capture2

@JvmName("createPointId")
public fun create(string: String): PointId? {
    return PointId.create(value = string)
}
