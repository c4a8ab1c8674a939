/*
 * Converts PaymentRequestResponse to and from JSON by hand, using Moshi's streaming reader and
 * writer. fromJson matches each name against a fixed option list, keeps the last value seen for
 * each field and skips unknown names. It builds the object only after the closing brace and throws
 * JsonDataException when a required field is null or absent. toJson writes all eight names in
 * declaration order, including the three optional ones.
 */
package net.melviren.android.core.api.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [PaymentRequestResponse].
 */
public class PaymentRequestResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentRequestResponse>() {
    /**
     * The position of each name in this list is the case number in fromJson, so reordering the
     * list means renumbering those cases.
     */
    private val options: JsonReader.Options

    private val nullableStringAdapter: JsonAdapter<String?>

    private val stringAdapter: JsonAdapter<String>

    init {
        options = JsonReader.Options.of("paymentProvider", "requesterUri", "recipient", "iban", "bic", "amount", "purpose", "status")
        // Both adapters are plain String adapters. Non-null fields are enforced by the explicit
        // checks in fromJson, not by the adapter.
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "paymentProvider")
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "recipient")
    }

    /**
     * 44 is only a capacity hint and matches the length of the result, 21 + 22 + 1 characters for
     * "GeneratedJsonAdapter(PaymentRequestResponse)".
     */
    override fun toString(): String =
        buildString(44) { append("GeneratedJsonAdapter(").append("PaymentRequestResponse").append(')') }

    override fun fromJson(reader: JsonReader): PaymentRequestResponse {
        // Every local starts as null so that, after the loop, a key that never appeared can be
        // told apart from one that did.
        var paymentProvider: String? = null
        var requesterUri: String? = null
        var recipient: String? = null
        var iban: String? = null
        var bic: String? = null
        var amount: String? = null
        var purpose: String? = null
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Optional fields accept an explicit JSON null. A repeated key overwrites the
                // earlier value.
                0 -> paymentProvider = nullableStringAdapter.fromJson(reader)
                1 -> requesterUri = nullableStringAdapter.fromJson(reader)
                // A required field that is present but null fails at once, and reader.path points
                // at that field.
                2 -> recipient = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'recipient' was null at ${reader.path}")
                3 -> iban = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'iban' was null at ${reader.path}")
                4 -> bic = nullableStringAdapter.fromJson(reader)
                5 -> amount = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'amount' was null at ${reader.path}")
                6 -> purpose = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'purpose' was null at ${reader.path}")
                7 -> status = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it together with its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing required fields are caught only here, after endObject, so the error reports the
        // object's path rather than a field's path.
        return PaymentRequestResponse(
            paymentProvider = paymentProvider,
            requesterUri = requesterUri,
            recipient = recipient
                ?: throw JsonDataException("Required value 'recipient' missing at ${reader.path}"),
            iban = iban
                ?: throw JsonDataException("Required value 'iban' missing at ${reader.path}"),
            bic = bic,
            amount = amount
                ?: throw JsonDataException("Required value 'amount' missing at ${reader.path}"),
            purpose = purpose
                ?: throw JsonDataException("Required value 'purpose' missing at ${reader.path}"),
            status = status
                ?: throw JsonDataException("Required value 'status' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PaymentRequestResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name is written even when an optional value is null. Whether a JSON null then
        // appears depends on the writer's serializeNulls setting.
        writer.name("paymentProvider")
        nullableStringAdapter.toJson(writer, value.paymentProvider)
        writer.name("requesterUri")
        nullableStringAdapter.toJson(writer, value.requesterUri)
        writer.name("recipient")
        stringAdapter.toJson(writer, value.recipient)
        writer.name("iban")
        stringAdapter.toJson(writer, value.iban)
        writer.name("bic")
        nullableStringAdapter.toJson(writer, value.bic)
        writer.name("amount")
        stringAdapter.toJson(writer, value.amount)
        writer.name("purpose")
        stringAdapter.toJson(writer, value.purpose)
        writer.name("status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
