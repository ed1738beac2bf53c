// Stand-in for the social-login module's LoginResultListener (com.galvelin.sociallogin, not a registry package;
// sign-in: plain stand-in): how a sign-in screen reports back.
package com.galvelin.sociallogin.listeners

import com.galvelin.sociallogin.model.LoginResult

interface LoginResultListener {
    fun onSuccessLogin(loginResult: LoginResult)

    fun onFailureLogin(error: String)
}
