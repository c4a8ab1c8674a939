package app.logging

/** The SDK logger under its older name. */
typealias Logger = app.logging2.Logger2
