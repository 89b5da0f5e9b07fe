/*
 * Sign-in form: the button copies the two fields into the CredentialStore under the account for
 * the intent's module id, then finishes with RESULT_OK. Nothing is checked against the forum here;
 * a wrong password only shows when the account screen tries the stored credentials.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.must.see.places.muwpuougxyzybeaqig.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;

/**
 * Takes a user name and password and stores them for the ARG_MODULE_ID account; the account
 * screen signs in with them when it is shown again.
 */
public class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationContext context = (ApplicationContext) getApplication();
                // getAccount makes the account on first use, so this works before the account
                // screen has loaded anything; a missing extra means module 0.
                ForumAccount account = context.forumDataStore.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
                context.credentialStore.setUserName(account, ((EditText) findViewById(R.id.user_name)).getText().toString());
                context.credentialStore.setPassword(account, ((EditText) findViewById(R.id.password)).getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
