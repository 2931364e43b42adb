/*
 * Lists the user-data parts that can be missing, each with its lowercase string value.
 */
package com.talvafen.commons.types

/** The user-data parts that the login flow checks for completeness. */
enum class BALMissingRequirementsTypes(val value: String) {
    ADDRESS("address"),
    PHONE_NUMBER("phone_number"),
    ADDRESS_PHONE("address_phone")
}
