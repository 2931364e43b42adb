// Stand-in for Appodeal's consent status (not served here).
package com.appodeal.consent

enum class ConsentStatus(val statusName: String) {
    Unknown("UNKNOWN"),
    Required("REQUIRED"),
    NotRequired("NOT_REQUIRED"),
    Obtained("OBTAINED")
}
