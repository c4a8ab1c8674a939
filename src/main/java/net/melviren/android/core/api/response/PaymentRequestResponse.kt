/*
 * A payment request as it appears in JSON. Only paymentProvider, requesterUri and bic may be null.
 */
package net.melviren.android.core.api.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentRequestResponse(
    val paymentProvider: String?,
    val requesterUri: String?,
    val recipient: String,
    val iban: String,
    val bic: String? = null,
    val amount: String,
    val purpose: String,
    val status: String
)
