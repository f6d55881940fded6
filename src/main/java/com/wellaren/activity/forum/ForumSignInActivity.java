/*
 * Builds a name field, a password field, a submit button and an error line in code. A click starts
 * SubmitTask, which runs submit in the background; subclasses change only submit. A non-null
 * result is shown in the error line and the screen stays open. Null means success: the
 * repository's cookies are written to Preferences for this module's account, and the activity
 * finishes with RESULT_OK, which a caller such as MainActivity checks.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.formation.access.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumRepository;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to the forum of the extra ARG_MODULE_ID with a name and password. On success the
 * cookies are kept for the account and the result is RESULT_OK; a refusal is shown.
 */
public class ForumSignInActivity extends AppCompatActivity {

    protected ApplicationContext appContext;
    protected long moduleId;
    private EditText userName;
    private EditText password;
    private TextView error;

    /** Gives the server's refusal, or null once signed in. */
    protected String submit(ForumRepository repository, String userName, String password) throws Exception {
        return repository.signIn(this.moduleId, userName, password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) getApplicationContext();
        this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.userName = new EditText(this);
        this.userName.setHint(R.string.user_name);
        layout.addView(this.userName);
        this.password = new EditText(this);
        this.password.setHint(R.string.password);
        this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(this.password);
        Button button = new Button(this);
        // The button is labelled with the activity title, so the sign-up subclass gets its label
        // from its own title.
        button.setText(getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SubmitTask().execute();
            }
        });
        layout.addView(button);
        this.error = new TextView(this);
        this.error.setTextColor(0xFFD32F2F);
        layout.addView(this.error);
        setContentView(layout);
    }

    private final class SubmitTask extends BackgroundTask {
        /**
         * The fields are read when the task is built, on the click, so the background work touches
         * no views.
         */
        private final String name = userName.getText().toString();
        private final String pass = password.getText().toString();

        @Override
        protected Object doInBackground() {
            try {
                return submit(appContext.forumRepository, this.name, this.pass);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // An exception becomes its toString text, the class name plus the message, and is
                // shown like a refusal.
                return String.valueOf(ex);
            }
        }

        @Override
        protected void onPostExecute(Object refusal) {
            if (refusal != null) {
                error.setText((String) refusal);
                return;
            }
            ForumRepository repository = appContext.forumRepository;
            ForumAccount account = repository.getAccount(moduleId);
            // These are the cookies signIn just stored on the shared repository; saving them here
            // keeps them in Preferences for this account.
            appContext.preferences.setUserCookie(account, repository.userCookie);
            appContext.preferences.setSessionCookie(account, repository.sessionCookie);
            // MainActivity reloads its content and drawer on this result.
            setResult(RESULT_OK);
            finish();
        }
    }
}
