/*
 * Content formats an asset can carry. UNKNOWN is Asset's default.
 */
package app.interaction

enum class MimeType {

   JSON, TXT, HTML, XML, EXTERNAL, UNKNOWN

}
