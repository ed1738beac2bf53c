// Stand-in for the social-login module's LoginResult (com.galvelin.sociallogin, not a registry package; sign-in:
// plain stand-in): the outcome of a sign-in; id and firstName default to the provider's user name.
package com.galvelin.sociallogin.model

import com.galvelin.sociallogin.helper.LoginType

data class LoginResult(
    val isSuccess: Boolean,
    val type: LoginType,
    val userName: String? = null,
    val emailId: String? = null,
    val fullname: String? = null,
    val userData: Any? = null,
    val accessToken: String? = null,
    val id: String? = userName,
    val firstName: String? = userName
)
