package http

/**
 * A parsed URL made by a [RequestFactory]; its text is its toString().
 */
interface Url
