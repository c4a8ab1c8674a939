package http

/**
 * The query parameters of a URL, one value per name.
 */
class QueryParameters(parameters: Map<String, String> = emptyMap()) :
    Map<QueryParameter, QueryParameter> by parameters.entries.associate({ QueryParameter(it.key) to QueryParameter(it.value) })
