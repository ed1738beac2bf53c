// Stand-in for the social-login module's LoginType (com.galvelin.sociallogin, not a registry package; sign-in:
// plain stand-in): the providers the app signs in with.
package com.galvelin.sociallogin.helper

enum class LoginType {
    INSTAGRAM,
    LINKEDIN
}
