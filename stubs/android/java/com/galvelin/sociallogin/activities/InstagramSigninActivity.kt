// Stand-in for the social-login module's Instagram sign-in (com.galvelin.sociallogin, not a registry package;
// sign-in: plain stand-in): a plain screen standing in for the provider's page. The user name entered is
// reported to OptiSocialLoginFactory's listener as a successful INSTAGRAM LoginResult; Back reports a
// cancellation.
package com.galvelin.sociallogin.activities

import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvelin.sociallogin.OptiSocialLoginFactory
import com.galvelin.sociallogin.R
import com.galvelin.sociallogin.helper.LoginType
import com.galvelin.sociallogin.model.LoginResult

class InstagramSigninActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.sociallogin_instagram_title)
        val pad = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(pad, pad, pad, pad)

        val heading = TextView(this)
        heading.setText(R.string.sociallogin_instagram_heading)
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        layout.addView(heading)

        val userName = EditText(this)
        userName.setHint(R.string.sociallogin_instagram_user_name)
        userName.inputType = InputType.TYPE_CLASS_TEXT
        userName.isSingleLine = true
        layout.addView(userName)

        val next = Button(this)
        next.setText(R.string.sociallogin_continue)
        next.setOnClickListener {
            val name = userName.text.toString().trim().removePrefix("@")
            if (name.isEmpty()) {
                userName.error = getString(R.string.sociallogin_instagram_user_name)
            } else {
                finish()
                OptiSocialLoginFactory.listener?.onSuccessLogin(
                    LoginResult(true, type = LoginType.INSTAGRAM, userName = name)
                )
            }
        }
        layout.addView(next)
        setContentView(layout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        OptiSocialLoginFactory.listener?.onFailureLogin(getString(R.string.sociallogin_instagram_cancelled))
    }
}
