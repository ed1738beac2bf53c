// Stand-in for the social-login module's OptiSocialLoginFactory (com.galvelin.sociallogin, not a registry
// package; sign-in: plain stand-in): keeps the caller's listener and opens the provider's sign-in screen.
package com.galvelin.sociallogin

import android.app.Activity
import android.content.Intent
import com.galvelin.sociallogin.activities.InstagramSigninActivity
import com.galvelin.sociallogin.activities.LinkedInSigninActivity
import com.galvelin.sociallogin.activities.SignInActivity
import com.galvelin.sociallogin.helper.LoginType
import com.galvelin.sociallogin.listeners.LoginResultListener

object OptiSocialLoginFactory {
    @JvmStatic
    var listener: LoginResultListener? = null

    @JvmStatic
    fun signInStatic(
        activity: Activity,
        type: LoginType,
        listener: LoginResultListener,
        clientId: String?,
        clientSecret: String?,
        redirectUri: String?
    ) {
        this.listener = listener
        val screen = when (type) {
            LoginType.INSTAGRAM -> InstagramSigninActivity::class.java
            LoginType.LINKEDIN -> LinkedInSigninActivity::class.java
        }
        activity.startActivity(
            Intent(activity, screen)
                .putExtra(SignInActivity.EXTRA_CLIENT_ID, clientId)
                .putExtra(SignInActivity.EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(SignInActivity.EXTRA_REDIRECT_URI, redirectUri)
        )
    }
}
