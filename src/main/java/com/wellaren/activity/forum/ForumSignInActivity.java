/*
 * Reads the two fields at the moment the button is tapped. On the shared background worker, it
 * puts them into the app-wide ForumRepository and posts the login for the module named in the
 * intent. Back on the main thread, the Result decides between saving to CredentialStore and
 * finishing, or showing a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.topographietgeniecivil.website.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.forum.Result;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in with a user name and password; on success stores them and finishes with RESULT_OK, on failure shows the
 * server's message and stores nothing.
 */
public class ForumSignInActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		final ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// A missing extra means module 0, the same default MainActivity uses.
		final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String userName = ((TextView) findViewById(R.id.user_name)).getText().toString();
				final String password = ((TextView) findViewById(R.id.password)).getText().toString();
				new BackgroundTask() {
					@Override
					protected Object doInBackground() {
						try {
							// signIn posts the repository's own credential fields, so they must be
							// set first; they stay set after a failed attempt too.
							appContext.forumRepository.setCredentials(userName, password);
							return appContext.forumRepository.signIn(moduleId);
						} catch (Exception e) {
							ErrorLogger.log(e);
							// A thrown exception becomes null, which onPostExecute ignores: no
							// toast is shown and nothing is stored.
							return null;
						}
					}

					@Override
					protected void onPostExecute(Object taskResult) {
						Result<?> result = (Result<?>) taskResult;
						if (result != null && result.success) {
							// getForum returns the session signIn just filled in; CredentialStore
							// keys both values by its moduleId.
							ForumSession session = appContext.forumRepository.getForum(moduleId);
							appContext.credentialStore.setUserName(session, userName);
							appContext.credentialStore.setPassword(session, password);
							setResult(RESULT_OK);
							finish();
						} else if (result != null) {
							Toast.makeText(ForumSignInActivity.this, result.message, Toast.LENGTH_LONG).show();
						}
					}
				}.execute();
			}
		});
	}
}
