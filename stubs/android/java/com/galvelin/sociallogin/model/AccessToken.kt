// Stand-in for the social-login module's AccessToken (com.galvelin.sociallogin, not a registry package; sign-in:
// plain stand-in): the OAuth token response.
package com.galvelin.sociallogin.model

import com.google.gson.annotations.SerializedName

data class AccessToken(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null
)
