// Stand-in for the social-login module's LinkednUserDetals (com.galvelin.sociallogin, not a registry package;
// sign-in: plain stand-in): the LinkedIn profile fields the sign-in reads (id, localized first and last name).
package com.galvelin.sociallogin.model

import com.google.gson.annotations.SerializedName

data class LinkednUserDetals(
    val id: String? = null,
    val firstName: Name? = null,
    val lastName: Name? = null
) {
    data class Name(val localized: Localized? = null)

    data class Localized(@SerializedName("en_US") val enUS: String? = null)
}
