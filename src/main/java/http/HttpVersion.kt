/*
 * HTTP protocol versions the client can name: 1.0 and 1.1.
 */
package http

enum class HttpVersion {
    HTTP_1_0,
    HTTP_1_1;
}
