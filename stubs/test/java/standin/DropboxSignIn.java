/*
 * Stand-in for Dropbox's sign-in service (the Dropbox app or web page that the SDK's AuthActivity
 * sends the user to). When the user has signed in, the service returns to AuthActivity, which
 * keeps the outcome in its public static field AuthActivity.result: ACCESS_TOKEN "oauth2:",
 * ACCESS_SECRET the token, UID the account's id. Auth.getOAuth2Token() then returns the token.
 */
package standin;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class DropboxSignIn {

    /** Whether the app has started the SDK's AuthActivity (among the activities started since the last look). */
    public static boolean started() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) return false;
        } while (!AuthActivity.class.getName().equals(started.getComponent().getClassName()));
        return true;
    }

    /** The user signs in to the sign-in the app started: AuthActivity.result gets the token. Returns false if no sign-in was started. */
    public static boolean answer(String token) {
        if (!started()) return false;
        Intent result = new Intent();
        result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
        result.putExtra(AuthActivity.EXTRA_UID, "1234567");
        AuthActivity.result = result;
        return true;
    }
}
