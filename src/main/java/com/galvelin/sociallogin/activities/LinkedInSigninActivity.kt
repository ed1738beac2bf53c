/*
 * Runs LinkedIn OAuth sign-in on top of the SignInActivity web-view flow. It builds the
 * authorization URL, trades the returned code for an access token, fetches the profile with that
 * token, and hands a LoginResult to OptiSocialLoginFactory.listener. initValues must run first,
 * because generateUrl and getAccessToken read the clientId, clientSecret and redirectUri it sets.
 * Each transport error or unsuccessful response goes to onFailure with a message.
 */
package com.galvelin.sociallogin.activities

import android.net.Uri
import android.view.View
import com.galvelin.sociallogin.OptiSocialLoginFactory
import com.galvelin.sociallogin.R
import com.galvelin.sociallogin.helper.LoginType
import com.galvelin.sociallogin.model.AccessToken
import com.galvelin.sociallogin.model.LinkednUserDetals
import com.galvelin.sociallogin.model.LoginResult
import com.galvelin.sociallogin.service.ServiceBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LinkedInSigninActivity: SignInActivity() {

    /**
     * Takes the client ID and redirect URI from resources and the secret from the launching
     * intent, and sets them all before initWebView starts the flow.
     */
    override fun initValues() {
         pagenotloaded="LinkedIn cannot be loaded"
         pagecancelled="LinkedIn  sign in has been canceled"
         clientId = getString(R.string.linkedIn_client_id)
         clientSecret = intent.getStringExtra(EXTRA_CLIENT_SECRET)
         redirectUri = getString(R.string.callback_url)
        initWebView()

    }
    private fun getProfileData(acessToken: AccessToken) {
        // The projection asks for id, localized names and profile picture streams; the token goes
        // in as "Bearer " plus the access token through the origin argument.
        ServiceBuilder.buildService("https://api.linkedin.com/")
            .getLinkedInProfile(origin="Bearer "+acessToken.accessToken,fields="(id,firstName,lastName,profilePicture(displayImage~:playableStreams))")?.enqueue(
                object : Callback<LinkednUserDetals> {
                    override fun onFailure(call: Call<LinkednUserDetals>, t: Throwable) {
                        onFailure(t.message?:"LinkedIn login failed")
                    }

                    override fun onResponse(
                        call: Call<LinkednUserDetals>,
                        response: Response<LinkednUserDetals>
                    ) {
                        if (response.isSuccessful) {
                            // A successful response with a null body calls neither
                            // handleSignInResult nor onFailure.
                            response.body()?.let { handleSignInResult(it) }
                        }
                        else
                        {
                            onFailure(  "LinkedIn login failed")
                        }

                    }

                })


    }


    private fun handleSignInResult(account: LinkednUserDetals?) {
        if (account != null)
        {


            // fullname joins the en_US first and last names and drops nulls, so first "Ana" with
            // no last name gives "Ana", and both missing gives "". The id fills both userName and
            // userData, and accessToken stays empty.
            val loginResult=LoginResult(true,type= LoginType.LINKEDIN,
                userName = account.id,
                fullname = listOfNotNull(account.firstName?.localized?.enUS, account.lastName?.localized?.enUS).joinToString(" "), userData = account.id,
                accessToken = "")

            // The activity finishes before the listener is told; if listener is null, the result
            // is not delivered.
            finish()
            OptiSocialLoginFactory.listener?.onSuccessLogin(loginResult)

        }
    }

    /**
     * The token argument is the authorization code; the web view is hidden while the exchange
     * runs.
     */
    override fun getAccessToken(token: String) {
        progressBar.visibility=View.VISIBLE
        webView.visibility=View.GONE
        val map = HashMap<String, String>()
        map["grant_type"] = "authorization_code"
        map["code"] = token
        // These non-null assertions throw if initValues left a value null, for example an intent
        // without EXTRA_CLIENT_SECRET.
        map["redirect_uri"] = redirectUri!!
        map["client_id"] = clientId!!
        map["client_secret"] =clientSecret!!

        ServiceBuilder.buildService("https://api.linkedin.com/")
            .getLinkedInAccessToken(map)
            .enqueue(object : Callback<AccessToken> {
                override fun onFailure(call: Call<AccessToken>, t: Throwable) {
                    onFailure(t.message?:"Internal server error" )


                }

                override fun onResponse(
                    call: Call<AccessToken>,
                    accessCode: Response<AccessToken>
                ) {

                    if (accessCode.isSuccessful) {
                                accessCode.body().let {
                                    if(it!=null) {
                                        // notLoggedIn is cleared only once a non-null token body
                                        // arrives, before the profile request starts.
                                        notLoggedIn = false
                                        getProfileData(it)
                                    }

                                }


                            }
                    else
                    {
                        onFailure(  "LinkedIn login failed" )
                    }

                    }

            }

            )




    }

    /**
     * Uri.Builder percent-encodes each value, and the scope asks for the lite profile and email
     * address.
     */
    override fun generateUrl(): String {
              // Link to get authorization code
        return Uri.parse("https://www.linkedin.com/oauth/v2/authorization").buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id",clientId)
            .appendQueryParameter("redirect_uri",redirectUri)
            .appendQueryParameter("scope", "r_liteprofile,r_emailaddress")
            .build()
            .toString()
    }



}
