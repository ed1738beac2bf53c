package uk.co.dortetor.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This opens InitialActivity at once. It then finishes, so this screen does not stay on the
        // back stack.
        Intent initalIntent = new Intent(this, InitialActivity.class);
        startActivity(initalIntent);
        finish();
    }
}
