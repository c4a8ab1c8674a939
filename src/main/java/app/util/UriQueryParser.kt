package app.util

import android.net.Uri
import http.QueryParameters

// Helper function to return the query parameters of a Uri
internal fun Uri?.getQueryParameters(): QueryParameters = try {
    if (this == null) {
        QueryParameters()
    } else {
        // Repeated names keep only their first value; a name without a value maps to "".
        QueryParameters(
            queryParameterNames.orEmpty().associateWith { getQueryParameter(it).orEmpty() }
        )
    }
} catch (e: Throwable) {
    QueryParameters()
}
