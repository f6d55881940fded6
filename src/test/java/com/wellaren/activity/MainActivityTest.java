/*
 * Checks that the app opens on the Website module's WebFragment with its web view shown. It then
 * checks that choosing Forum from the navigation swaps R.id.content to ForumAccountFragment, whose
 * account card becomes visible once its data comes from the ForumServer on port 8765.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.formation.access.R;
import com.wellaren.Screens;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheFirstModuleAndOpensTheForumFromTheNavigation() throws Exception {
        ForumServer server = ForumServer.start(8765);
        try {
            MainActivity activity = Screens.open("Website");
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebFragment);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.web).getVisibility());

            Screens.openModule(activity, "Forum");
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ForumAccountFragment);
            // Polled rather than asserted, because the card shows only after the forum's load
            // posts back.
            Screens.waitUntil(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        } finally {
            server.stop();
        }
    }
}
