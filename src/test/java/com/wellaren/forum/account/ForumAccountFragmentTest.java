/*
 * Drives the forum account screen (module id 3) against the ForumServer on port 8765, started
 * fresh before each test and stopped after it. The helpers read a card's rows by label, click
 * them, follow the intents they start and fill in the sign-in or sign-up form. The tests then
 * check that the rows, header, avatar, navigation label, stored cookies and options menu follow
 * the server's config and the signed-in state.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.formation.access.R;
import com.wellaren.Screens;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    private MainActivity activity;
    /**
     * Set only when a form is refused, to the text it showed.
     */
    private String refusal;

    @Before
    public void startServer() throws Exception {
        this.server = ForumServer.start(8765);
    }

    @After
    public void stopServer() {
        this.server.stop();
    }

    private void openForum() throws Exception {
        this.activity = Screens.open("Forum");
        // The forum screen counts as ready once its progress view is GONE.
        Screens.waitUntil(() -> this.activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private ForumAccount account() {
        // Fetched from the repository on every call rather than kept in a field.
        return this.app.forumRepository.getAccount(3);
    }

    /** The row labels of a card. */
    private List<String> rows(int card) {
        List<String> rows = new ArrayList<>();
        ViewGroup view = this.activity.findViewById(card);
        // Child 0 of a card is not a row and is skipped; each later child holds its label in
        // row_label.
        for (int i = 1; i < view.getChildCount(); i++) {
            rows.add(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return rows;
    }

    private void click(int card, String row) {
        ViewGroup view = this.activity.findViewById(card);
        // The index is offset by one to step over child 0, matching rows().
        view.getChildAt(rows(card).indexOf(row) + 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> screen(Class<? extends Activity> type, Intent intent) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = (ListView) Screens.content(screen);
        // Waits until the screen has set an adapter, then reads each item's toString.
        Screens.waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    private Intent started() {
        // The next intent recorded as started, without a result, through the application.
        return shadowOf(this.app).getNextStartedActivity();
    }

    private void signIn(Class<? extends Activity> type, String name, String password) throws Exception {
        // Sign-in and sign-up screens are started for a result, so their intent comes from that
        // queue rather than from started().
        Intent intent = shadowOf(this.activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // The form's children are used by position: 0 name, 1 password, 2 submit, 3 refusal text.
        ViewGroup form = (ViewGroup) Screens.content(screen);
        ((TextView) form.getChildAt(0)).setText(name);
        ((TextView) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        // On success the screen finishes; otherwise it puts a refusal into child 3. Whichever
        // comes first ends the wait.
        Screens.waitUntil(() -> screen.isFinishing() || ((TextView) form.getChildAt(3)).length() > 0);
        if (screen.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            // Forwards the OK result to the main activity as if the screen had returned, then
            // waits for the account card to show its signed-in rows.
            shadowOf(this.activity).receiveResult(intent, Activity.RESULT_OK, null);
            Screens.waitUntil(() -> rows(R.id.card_account).contains("Sign out"));
        } else {
            this.refusal = ((TextView) form.getChildAt(3)).getText().toString();
        }
    }

    @Test
    public void signedOutCardsFollowTheForumsConfig() throws Exception {
        openForum();
        assertEquals(View.VISIBLE, this.activity.findViewById(R.id.card_account).getVisibility());
        // Signed out with the server's default config: both account rows and both forum rows show,
        // and the header reads "Account".
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        assertEquals("Account", ((TextView) this.activity.findViewById(R.id.card_header_title)).getText().toString());

        // Turning the two flags off on the server should drop Sign up and People. The account's
        // loaded config is cleared first, so the refresh shows rows from the changed server
        // config.
        this.server.config.put("signUpEnabled", "0");
        this.server.config.put("peopleEnabled", "0");
        account().forumConfig = null;
        shadowOf(this.activity).clickMenuItem(R.id.menu_refresh);
        // Only Sign in is left on the account card; Statistics has no flag here and stays.
        Screens.waitUntil(() -> rows(R.id.card_account).size() == 1);
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void signInWithAWrongPasswordIsRefusedThenSignedInItemsShow() throws Exception {
        openForum();
        click(R.id.card_account, "Sign in");
        // The wrong password leaves the form open with the server's refusal and no user on the
        // account.
        signIn(ForumSignInActivity.class, "alice", "guess");
        assertEquals("Wrong user name or password", this.refusal);
        assertNull(account().user);

        click(R.id.card_account, "Sign in");
        signIn(ForumSignInActivity.class, "alice", "wonderland");
        // The right password switches the account card to the signed-in rows and puts the user
        // name in the header and in navigation row 2.
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        assertEquals("alice", ((TextView) this.activity.findViewById(R.id.card_header_title)).getText().toString());
        ImageView avatar = this.activity.findViewById(R.id.card_header_ico);
        // The avatar is downloaded, so the test waits until the image view holds a bitmap.
        Screens.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(((ListView) this.activity.findViewById(R.id.navigation)).getItemAtPosition(2).toString().contains("alice"));
        // The repository's session cookie must also be in preferences, keyed by the account's
        // module id, so a later start can sign in.
        assertEquals(this.app.forumRepository.sessionCookie, this.app.preferences.getSessionCookie(account()));
    }

    @Test
    public void signUpAddsAUserOrShowsTheRefusalForATakenName() throws Exception {
        openForum();
        click(R.id.card_account, "Sign up");
        signIn(ForumSignUpActivity.class, "alice", "another");
        // Signing up with a name the server already has is refused with the server's message.
        assertEquals("The name alice is taken", this.refusal);

        click(R.id.card_account, "Sign up");
        signIn(ForumSignUpActivity.class, "carol", "pass123");
        // A new name creates the user and signs in; the header shows the dark default avatar
        // resource rather than a downloaded image.
        assertEquals("carol", account().user.userName);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(((ImageView) this.activity.findViewById(R.id.card_header_ico)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void storedCookiesSignInAtStartAndTheAccountScreensLoadFromTheServer() throws Exception {
        // Signs in directly through the repository on the test thread to get real cookies, then
        // stores them in preferences. It clears the repository's cookies and the account's user,
        // so only the stored cookies can sign the user in when the forum opens.
        this.app.forumRepository.signIn(3, "alice", "wonderland");
        this.app.preferences.setUserCookie(account(), this.app.forumRepository.userCookie);
        this.app.preferences.setSessionCookie(account(), this.app.forumRepository.sessionCookie);
        this.app.forumRepository.setCookies(null, null);
        account().user = null;
        openForum();
        assertEquals("alice", account().user.userName);

        // Each row starts its own screen, which loads its list from the server; the expected rows
        // are the server's data for the signed-in user.
        click(R.id.card_account, "Messages");
        assertEquals(Arrays.asList("bob: Are you coming on Saturday?"), screen(ForumMessageActivity.class, started()));
        click(R.id.card_account, "Conversations");
        assertEquals(Arrays.asList("Meetup planning"), screen(ForumConversationActivity.class, started()));
        click(R.id.card_account, "Profile");
        assertEquals(Arrays.asList("userName: alice", "topics: 2"), screen(ForumProfileActivity.class, started()));
        // People and Statistics sit on the forum card, not the account card.
        click(R.id.card_forum, "People");
        assertEquals(Arrays.asList("alice", "bob"), screen(ForumPeopleActivity.class, started()));
        click(R.id.card_forum, "Statistics");
        assertEquals(Arrays.asList("members: 2", "topics: 3", "messages: 2", "conversations: 1"), screen(ForumStatisticsActivity.class, started()));
    }

    @Test
    public void signOutAsksFirstThenEndsTheSessionEverywhere() throws Exception {
        // Signed in before the screen opens, so the account card starts in the signed-in state.
        this.app.forumRepository.signIn(3, "alice", "wonderland");
        openForum();
        click(R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels, so the account stays signed in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account().isSignedIn());

        // The session cookie is kept so the test can later check that the server no longer accepts
        // it.
        String session = this.app.forumRepository.sessionCookie;
        click(R.id.card_account, "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming signs out locally at once: the user is gone, the stored session cookie is
        // removed and the navigation label is back to plain "Forum".
        assertFalse(account().isSignedIn());
        assertNull(this.app.preferences.getSessionCookie(account()));
        assertEquals("Forum", ((ListView) this.activity.findViewById(R.id.navigation)).getItemAtPosition(2).toString());
        // The repository's cookies are cleared later than the local sign-out, so this is polled.
        Screens.waitUntil(() -> !this.app.forumRepository.hasCookies());
        this.app.forumRepository.setCookies("1", session);
        this.app.forumRepository.loadUser(3);
        // Reusing the old session cookie now loads no user, showing that the server ended that
        // session too.
        assertNull(account().user);
    }

    private Menu menu() {
        return Screens.optionsMenu(this.activity);
    }

    @Test
    public void searchShowsForGuestsWhenAllowedAndOpensTheResults() throws Exception {
        // Signed out, search still shows because the default config allows guest search.
        openForum();
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        // The refresh icon is white with the default action bar colour.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        // Submitting the query opens ForumSearchActivity, whose list holds the server's matching
        // topics.
        menu.findItem(R.id.menu_search).expandActionView();
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("spring", true);
        assertEquals(Arrays.asList("Garden tools for spring", "Spring meetup"), screen(ForumSearchActivity.class, started()));

        // menu() rebuilds the menu on each call, so every change shows in the next menu. A new
        // action bar colour switches refresh to the black icon, and turning guest search off hides
        // search for a signed-out user.
        this.app.settings.theme.ActionBarBgColor = "#FFF59D";
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        account().forumConfig.guestSearchEnabled = "0";
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
    }
}
