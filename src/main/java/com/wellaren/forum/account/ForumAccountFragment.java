/*
 * Shows a forum module's account screen as two cards: an account card whose actions depend on
 * sign-in state, and a forum card with member list and statistics entries. onActivityCreated reads
 * the module id, fetches the module's ForumAccount from the app's forum repository and starts
 * LoadAccountTask. That task loads the forum config and user in the background when either is
 * missing, then builds fresh cards and shows them. The same account object is read by the menu,
 * both cards and the click handlers. Signing out clears its user and stored cookies and runs
 * LogoutTask; the refresh item and request code 111 rerun the load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.BaseFragment;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.formation.access.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment
  implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
  /**
   * Fetched once in onActivityCreated and never re-fetched here. Cards, menu and click handlers
   * all read this instance, so a rebuild reflects whatever state it holds when the card is
   * initialised.
   */
  private ForumAccount account;
  /**
   * Latest load task; the refresh item checks its status so a second load is not started while one
   * is running.
   */
  private LoadAccountTask loadTask;
  /**
   * Found through the activity's view hierarchy; a later load swaps the card shown in it.
   */
  private CardViewNative forumCard;
  private CardViewNative accountCard;
  protected ApplicationContext appContext;
  /**
   * Read from the ARG_MODULE_ID argument; passed to every repository call and to each launched
   * activity as ARG_MODULE_ID.
   */
  protected long moduleId;
  /**
   * Stays null until the options menu is created; onQueryTextSubmit collapses it after a search
   * starts.
   */
  protected MenuItem searchItem = null;
  private SearchView searchView;

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Without this flag onCreateOptionsMenu would not be called and neither search nor refresh
    // would appear.
    setHasOptionsMenu(true);
    // Must be set here because onCreateView reads the theme from it before any other callback
    // runs.
    this.appContext = ((ApplicationContext)getActivity().getApplicationContext());
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // Only the exact string "DARK" selects the dark layout; any other value, such as "LIGHT",
    // falls through to the light one.
    if (this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
    {
      return paramLayoutInflater.inflate(R.layout.forum_account_dark, null);
    }
    return paramLayoutInflater.inflate(R.layout.forum_account_light, null);
  }

  @Override
  public final void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    // Bundle.getLong returns 0 when the argument is missing, so the fragment then works against
    // module id 0.
    this.moduleId = getArguments().getLong("ARG_MODULE_ID");
    this.account = this.appContext.forumRepository.getAccount(this.moduleId);
    // Looked up on the activity rather than on getView(), which works because this fragment's view
    // is already attached by onActivityCreated.
    this.accountCard = ((CardViewNative)getActivity().findViewById(R.id.card_account));
    // Both cards stay hidden until the first load finishes and shows them.
    this.accountCard.setVisibility(View.GONE);
    this.forumCard = ((CardViewNative)getActivity().findViewById(R.id.card_forum));
    this.forumCard.setVisibility(View.GONE);
    // First load; the cards stay hidden and the progress bar runs until its onPostExecute.
    this.loadTask = new LoadAccountTask();
    this.loadTask.execute();
  }

  @Override
  public final void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    paramMenuInflater.inflate(R.menu.forum_browse_option_menu, paramMenu);
    try
    {
      MenuItem refreshItem = paramMenu.findItem(R.id.menu_refresh);
      this.searchItem = paramMenu.findItem(R.id.menu_search);
      // Search is offered when guests may search or the user is signed in, and only when the host
      // is MainActivity; otherwise the item is hidden.
      if (((this.account.isGuestSearchEnabled()) || (this.account.isSignedIn())) && ((getActivity() instanceof MainActivity)))
      {
        this.searchItem.setVisible(true);
        this.searchView = (SearchView)this.searchItem.getActionView();
        try
        {
          this.searchView.setIconifiedByDefault(true);
          this.searchView.setQueryHint(getString(R.string.search_hint));
          // Searchable info is looked up for the host activity's component; a null manager leaves
          // the view without it.
          SearchManager localSearchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
          if (localSearchManager != null)
          {
            this.searchView.setSearchableInfo(localSearchManager.getSearchableInfo(getActivity().getComponentName()));
          }
          this.searchView.setOnQueryTextListener(this);
          this.searchView.setOnCloseListener(this);
        }
        catch (Exception localException)
        {
          // A failure while wiring the search view is logged but does not stop the icon colouring
          // below.
          ErrorLogger.log(localException);
        }
        // white icons on a dark action bar, black icons on a light one
        if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.settings.theme.ActionBarBgColor)) == Color.WHITE)
        {
          refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
          this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
          return;
        }
        refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
        this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
        return;
      }
      // Only the search item is hidden; the refresh item keeps its menu icon.
      this.searchItem.setVisible(false);
    }
    catch (Exception localException)
    {
      ErrorLogger.log(localException);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    // A tap while a load is still running is ignored rather than queued; the first tap, before any
    // task exists, always starts one.
    if ((paramMenuItem.getItemId() == R.id.menu_refresh) && ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.Status.FINISHED)))
    {
      this.loadTask = new LoadAccountTask();
      this.loadTask.execute();
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 111 reloads the account; results with other codes leave the cards as they
    // are.
    if (requestCode == 111)
    {
      this.loadTask = new LoadAccountTask();
      this.loadTask.execute();
    }
  }

  @Override
  public final boolean onClose()
  {
    // Returning false lets the SearchView run its default close behaviour.
    return false;
  }

  @Override
  public final boolean onQueryTextChange(String paramString)
  {
    // Nothing is done per keystroke; false leaves the SearchView's own handling in place.
    return false;
  }

  @Override
  public final boolean onQueryTextSubmit(String paramString)
  {
    // Hands the query and module id to the search activity; returning true marks the submit as
    // handled so the SearchView does not act on it again.
    Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
    intent.putExtra("ARG_MODULE_ID", this.moduleId);
    intent.putExtra("ARG_SEARCH_QUERY", paramString);
    this.appContext.startActivity(intent);
    // Collapses the search field so the action bar is back to icons when the user returns.
    this.searchItem.collapseActionView();
    return true;
  }

  /**
   * Fades the progress bar out and hides it at the end of the animation; skipped when the
   * fragment's view is already gone.
   */
  private void hideProgress()
  {
    try
    {
      if (getView() != null)
      {
        ProgressBar localProgressBar = (ProgressBar)getView().findViewById(R.id.progress);
        Animation localAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
        localAnimation.setAnimationListener(new HideProgressListener(localProgressBar));
        localProgressBar.startAnimation(localAnimation);
      }
    }
    catch (Exception localException)
    {
      ErrorLogger.log(localException);
    }
  }

  /**
   * Makes the progress bar visible with no fade; any failure, including a missing view, is only
   * logged.
   */
  private void showProgress()
  {
    try
    {
      ((ProgressBar)getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
    }
    catch (Exception localException)
    {
      ErrorLogger.log(localException);
    }
  }

  /**
   * Account actions card. A new instance is built on every load, so its rows always reflect the
   * account state at that moment.
   */
  public final class AccountCard extends CardWithList
  {
    private List<CardWithList.ListObject> cards;

    public AccountCard(Context paramContext)
    {
      super(paramContext);
    }

    @Override
    protected final CardHeader initCardHeader()
    {
      ForumAccountFragment.AccountCard.AccountCardHeader localAccountCardHeader = new ForumAccountFragment.AccountCard.AccountCardHeader(getContext());
      // The user name is shown only when signed in and non-empty; otherwise the generic account
      // title is used and avatarUrl stays null.
      if ((ForumAccountFragment.this.account.isSignedIn()) && (!TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)))
      {
        localAccountCardHeader.setTitle(ForumAccountFragment.this.account.user.userName);
        // The header's a() loads avatarUrl as the header image; when it stays empty (signed out or
        // no user name) the theme's default avatar is shown instead.
        localAccountCardHeader.avatarUrl = ForumAccountFragment.this.account.user.avatarUrl;
      }
      else
      {
        localAccountCardHeader.setTitle(ForumAccountFragment.this.getString(R.string.account));
      }
      return localAccountCardHeader;
    }

    @Override
    protected final void initCard()
    {
      a(false);
    }

    @Override
    protected final List<CardWithList.ListObject> initChildren()
    {
      // Builds the rows in a fixed order. Signed out: sign in, then sign up if allowed. Signed in:
      // messages and conversations if the forum supports them, then profile and sign out. For
      // example a signed-in user on a forum with messages but no conversations gets Messages,
      // Profile, Sign out.
      this.cards = new ArrayList<>();
      if (!ForumAccountFragment.this.account.isSignedIn())
      {
        ForumAccountFragment.AccountCard.AccountCardItem signInItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
        signInItem.title = ForumAccountFragment.this.getString(R.string.sign_in);
        signInItem.action = "SIGNIN";
        signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
        this.cards.add(signInItem);
      }
      if (!ForumAccountFragment.this.account.isSignedIn())
      {
        ForumAccount localForumAccount = ForumAccountFragment.this.account;
        // sign-up is offered only when the forum allows it
        if ((localForumAccount.forumConfig != null) && (localForumAccount.forumConfig.signUpEnabled != null) && (localForumAccount.forumConfig.signUpEnabled.equals("1")))
        {
          ForumAccountFragment.AccountCard.AccountCardItem signUpItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
          signUpItem.title = ForumAccountFragment.this.getString(R.string.sign_up);
          signUpItem.action = "SIGNUP";
          signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
          this.cards.add(signUpItem);
        }
      }
      if ((ForumAccountFragment.this.account.isSignedIn()) && (ForumAccountFragment.this.account.supportsMessages()))
      {
        ForumAccountFragment.AccountCard.AccountCardItem messagesItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
        messagesItem.title = ForumAccountFragment.this.getString(R.string.messages);
        messagesItem.action = "MESSAGE";
        messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
        this.cards.add(messagesItem);
      }
      if ((ForumAccountFragment.this.account.isSignedIn()) && (ForumAccountFragment.this.account.supportsConversations()))
      {
        ForumAccountFragment.AccountCard.AccountCardItem conversationsItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
        conversationsItem.title = ForumAccountFragment.this.getString(R.string.conversations);
        conversationsItem.action = "CONVERSATION";
        conversationsItem.iconRes = R.drawable.ic_message_grey600_18dp;
        this.cards.add(conversationsItem);
      }
      if (ForumAccountFragment.this.account.isSignedIn())
      {
        ForumAccountFragment.AccountCard.AccountCardItem profileItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
        profileItem.title = ForumAccountFragment.this.getString(R.string.profile);
        profileItem.action = "PROFILE";
        profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
        this.cards.add(profileItem);
      }
      if (ForumAccountFragment.this.account.isSignedIn())
      {
        ForumAccountFragment.AccountCard.AccountCardItem signOutItem = new ForumAccountFragment.AccountCard.AccountCardItem(this);
        signOutItem.title = ForumAccountFragment.this.getString(R.string.sign_out);
        signOutItem.action = "SIGNOUT";
        signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
        this.cards.add(signOutItem);
      }
      return this.cards;
    }

    @Override
    public final int getChildLayoutId()
    {
      // Same rule as onCreateView: exactly "DARK" picks the dark row layout.
      if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
      {
        return R.layout.forum_account_cardwithlist_item_dark;
      }
      return R.layout.forum_account_cardwithlist_item_light;
    }

    @Override
    public final View a(CardWithList.ListObject paramListObject, View paramView)
    {
      TextView labelView = (TextView)paramView.findViewById(R.id.row_label);
      TextView valueView = (TextView)paramView.findViewById(R.id.row_value);
      ImageView localImageView = (ImageView)paramView.findViewById(R.id.icon);
      ForumAccountFragment.AccountCard.AccountCardItem localAccountCardItem = (ForumAccountFragment.AccountCard.AccountCardItem)paramListObject;
      labelView.setText(localAccountCardItem.title);
      valueView.setText(localAccountCardItem.subtitle);
      localImageView.setImageResource(localAccountCardItem.iconRes);
      localImageView.setColorFilter(Color.argb(200, 60, 178, 239));
      return paramView;
    }

    public final class AccountCardHeader extends CardHeader
    {
      /**
       * Null unless initCardHeader sets it for a signed-in user with a name.
       */
      public String avatarUrl;

      public AccountCardHeader(Context paramContext)
      {
        super(paramContext, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public final void a(View paramView)
      {
        // Loads the avatar and styles the title; each part is skipped when its view is missing
        // from the header layout.
        if (paramView != null)
        {
          SimpleDraweeView localSimpleDraweeView = (SimpleDraweeView)paramView.findViewById(R.id.card_header_ico);
          if (localSimpleDraweeView != null)
          {
            try
            {
              // Each branch passes the current controller as the old one so Fresco can reuse it
              // instead of building the view's state from scratch.
              if (TextUtils.isEmpty(this.avatarUrl))
              {
                // no avatar: show the default one for the theme
                if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                {
                  PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                      .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
                  builder.d = false;
                  localSimpleDraweeView.setController(builder.setOldController(localSimpleDraweeView.getController()).build());
                }
                else
                {
                  PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                      .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
                  builder.d = false;
                  localSimpleDraweeView.setController(builder.setOldController(localSimpleDraweeView.getController()).build());
                }
              }
              else
              {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build());
                builder.d = false;
                localSimpleDraweeView.setController(builder.setOldController(localSimpleDraweeView.getController()).build());
              }
            }
            catch (Exception localException)
            {
              ErrorLogger.log(localException);
            }
          }
          TextView localTextView = (TextView)paramView.findViewById(R.id.card_header_title);
          if (localTextView != null)
          {
            localTextView.setText(A);
            // Title colour follows the same exact "DARK" test as the layouts.
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
            {
              localTextView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
              return;
            }
            localTextView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
          }
        }
      }
    }

    /**
     * One row of the account card; its action string alone decides where a tap leads.
     */
    public final class AccountCardItem extends CardWithList.DefaultListObject
    {
      public String title;
      public String subtitle;
      public int iconRes;
      public String action;

      public AccountCardItem(Card paramCard)
      {
        super(paramCard);
        // Each row gets its own listener, which casts the tapped object back to this type.
        setOnItemClickListener(new CardWithList.OnItemClickListener()
        {
          @Override
          public final void a(CardWithList.ListObject paramListObject)
          {
            // Dispatches on the action string; an action not matched below does nothing.
            ForumAccountFragment.AccountCard.AccountCardItem localAccountCardItem = (ForumAccountFragment.AccountCard.AccountCardItem)paramListObject;
            if (localAccountCardItem.action.equals("MESSAGE"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
              return;
            }
            if (localAccountCardItem.action.equals("CONVERSATION"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
              return;
            }
            if (localAccountCardItem.action.equals("SETTINGS"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
              return;
            }
            if (localAccountCardItem.action.equals("PEOPLE"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
              return;
            }
            if (localAccountCardItem.action.equals("PROFILE"))
            {
              // Profile opens only while still signed in, passing the user's name and id;
              // otherwise the tap is ignored.
              if (ForumAccountFragment.this.account.isSignedIn())
              {
                Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                ForumAccountFragment.this.appContext.startActivity(intent);
                return;
              }
            }
            else
            {
              if (localAccountCardItem.action.equals("SIGNIN"))
              {
                Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                // Started through the host activity, so the result is delivered to the activity
                // with request code 3 (7 for sign-up below).
                ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                return;
              }
              if (localAccountCardItem.action.equals("SIGNUP"))
              {
                Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                return;
              }
              if (localAccountCardItem.action.equals("SIGNOUT"))
              {
                // Asks for confirmation first; the No button has no listener and only dismisses
                // the dialog.
                new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
                    .setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                  @Override
                  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
                  {
                    // Clears the in-memory user and both stored cookies so a later load cannot
                    // restore the session from preferences.
                    ForumAccountFragment.this.account.user = null;
                    ForumAccountFragment.this.appContext.preferences.setUserCookie(ForumAccountFragment.this.account, null);
                    ForumAccountFragment.this.appContext.preferences.setSessionCookie(ForumAccountFragment.this.account, null);
                    // The server sign-out runs in the background; the navigation refresh happens
                    // at once, without waiting for it. The cast requires the host to be
                    // MainActivity.
                    new LogoutTask().execute();
                    ((MainActivity)ForumAccountFragment.this.getActivity()).refreshNavigation();
                  }
                }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
              }
            }
          }
        });
      }
    }
  }

  /**
   * Forum card with the member list and statistics rows; rebuilt on every load like the account
   * card.
   */
  public final class ForumCard extends CardWithList
  {
    private List<CardWithList.ListObject> cards;

    public ForumCard(Context paramContext)
    {
      super(paramContext);
    }

    @Override
    protected final CardHeader initCardHeader()
    {
      ForumAccountFragment.ForumCard.ForumCardHeader localForumCardHeader = new ForumAccountFragment.ForumCard.ForumCardHeader(getContext());
      localForumCardHeader.setTitle(ForumAccountFragment.this.getString(R.string.forum));
      return localForumCardHeader;
    }

    @Override
    protected final void initCard()
    {
      a(false);
    }

    @Override
    protected final List<CardWithList.ListObject> initChildren()
    {
      this.cards = new ArrayList<>();
      ForumAccount localForumAccount = ForumAccountFragment.this.account;
      // the member list is shown when the forum exposes it or the user is signed in
      if ((localForumAccount.forumConfig != null) && (!localForumAccount.isRestricted())
          && (((localForumAccount.forumConfig.peopleEnabled != null) && (localForumAccount.forumConfig.peopleEnabled.equals("1"))) || (localForumAccount.isSignedIn())))
      {
        ForumAccountFragment.ForumCard.ForumCardItem peopleItem = new ForumAccountFragment.ForumCard.ForumCardItem(this);
        peopleItem.title = ForumAccountFragment.this.getString(R.string.people);
        peopleItem.action = "PEOPLE";
        peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
        this.cards.add(peopleItem);
      }
      // Statistics is added unconditionally, so this card always has at least one row.
      ForumAccountFragment.ForumCard.ForumCardItem statisticsItem = new ForumAccountFragment.ForumCard.ForumCardItem(this);
      statisticsItem.title = ForumAccountFragment.this.getString(R.string.statistics);
      statisticsItem.action = "STATISTICS";
      statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
      this.cards.add(statisticsItem);
      return this.cards;
    }

    @Override
    public final int getChildLayoutId()
    {
      // Same exact "DARK" test as the account card.
      if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
      {
        return R.layout.forum_account_cardwithlist_item_dark;
      }
      return R.layout.forum_account_cardwithlist_item_light;
    }

    @Override
    public final View a(CardWithList.ListObject paramListObject, View paramView)
    {
      // Same binding and tint as the account card's rows.
      TextView labelView = (TextView)paramView.findViewById(R.id.row_label);
      TextView valueView = (TextView)paramView.findViewById(R.id.row_value);
      ImageView localImageView = (ImageView)paramView.findViewById(R.id.icon);
      ForumAccountFragment.ForumCard.ForumCardItem localForumCardItem = (ForumAccountFragment.ForumCard.ForumCardItem)paramListObject;
      labelView.setText(localForumCardItem.title);
      valueView.setText(localForumCardItem.subtitle);
      localImageView.setImageResource(localForumCardItem.iconRes);
      localImageView.setColorFilter(Color.argb(200, 60, 178, 239));
      return paramView;
    }

    public final class ForumCardHeader extends CardHeader
    {
      public String iconUrl;

      public ForumCardHeader(Context paramContext)
      {
        super(paramContext, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public final void a(View paramView)
      {
        if (paramView != null)
        {
          SimpleDraweeView localSimpleDraweeView = (SimpleDraweeView)paramView.findViewById(R.id.card_header_ico);
          if (localSimpleDraweeView != null)
          {
            // With no icon URL the image view is hidden rather than given a default image.
            if (TextUtils.isEmpty(this.iconUrl))
            {
              localSimpleDraweeView.setVisibility(View.GONE);
            }
            else
            {
              try
              {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build());
                builder.d = false;
                localSimpleDraweeView.setController(builder.setOldController(localSimpleDraweeView.getController()).build());
              }
              catch (Exception localException)
              {
                ErrorLogger.log(localException);
              }
            }
          }
          TextView localTextView = (TextView)paramView.findViewById(R.id.card_header_title);
          if (localTextView != null)
          {
            // Title colour is chosen by the same theme test as the account header.
            localTextView.setText(A);
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
            {
              localTextView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
              return;
            }
            localTextView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
          }
        }
      }
    }

    public final class ForumCardItem extends CardWithList.DefaultListObject
    {
      public String title;
      public String subtitle;
      public int iconRes;
      public String action;

      public ForumCardItem(Card paramCard)
      {
        super(paramCard);
        setOnItemClickListener(new CardWithList.OnItemClickListener()
        {
          @Override
          public final void a(CardWithList.ListObject paramListObject)
          {
            ForumAccountFragment.ForumCard.ForumCardItem localForumCardItem = (ForumAccountFragment.ForumCard.ForumCardItem)paramListObject;
            // Both actions open their activity with only the module id; other actions do nothing.
            if (localForumCardItem.action.equals("STATISTICS"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
              return;
            }
            if (localForumCardItem.action.equals("PEOPLE"))
            {
              Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
              intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
              ForumAccountFragment.this.appContext.startActivity(intent);
            }
          }
        });
      }
    }
  }

  /**
   * Sets the bar to GONE once the fade ends; a view animation does not change visibility, so
   * without this the bar would show again after fading.
   */
  final class HideProgressListener implements Animation.AnimationListener
  {
    private ProgressBar progressBar;

    public HideProgressListener(ProgressBar paramProgressBar)
    {
      this.progressBar = paramProgressBar;
    }

    @Override
    public final void onAnimationEnd(Animation paramAnimation)
    {
      this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation paramAnimation)
    {
    }

    @Override
    public final void onAnimationStart(Animation paramAnimation)
    {
    }
  }

  /**
   * Loads missing config and user off the main thread, then rebuilds both cards. The boolean
   * result is not read by onPostExecute, so cards are rebuilt even after a failed load.
   */
  private final class LoadAccountTask extends BackgroundTask
  {
    private LoadAccountTask()
    {
    }

    @Override
    protected final Object doInBackground()
    {
      try
      {
        // Config is fetched only when absent; a refresh does not reload an existing config.
        if (ForumAccountFragment.this.account.forumConfig == null)
        {
          ForumAccountFragment.this.appContext.forumRepository.loadForumConfig(ForumAccountFragment.this.moduleId);
        }
        if (ForumAccountFragment.this.account.user == null)
        {
          // restore the stored login cookies before loading the user
          if (!ForumAccountFragment.this.appContext.forumRepository.hasCookies())
          {
            String userCookie = ForumAccountFragment.this.appContext.preferences.getUserCookie(ForumAccountFragment.this.account);
            String sessionCookie = ForumAccountFragment.this.appContext.preferences.getSessionCookie(ForumAccountFragment.this.account);
            ForumAccountFragment.this.appContext.forumRepository.setCookies(userCookie, sessionCookie);
          }
          ForumAccountFragment.this.appContext.forumRepository.loadUser(ForumAccountFragment.this.moduleId);
        }
        // Any exception from the repository is logged and reported as false instead of ending the
        // task abnormally.
        return true;
      }
      catch (Exception localException)
      {
        ErrorLogger.log(localException);
        return false;
      }
    }

    @Override
    protected final void onPreExecute()
    {
      // Runs before the background work starts, so the progress bar shows for the whole load.
      ForumAccountFragment.this.showProgress();
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
      // The fragment may have been detached while loading; building cards would then call
      // getString on a fragment with no host.
      if (ForumAccountFragment.this.isAdded())
      {
        ForumAccountFragment.AccountCard localAccountCard = new ForumAccountFragment.AccountCard(ForumAccountFragment.this.appContext);
        localAccountCard.init();
        // The first load attaches a card to the empty view; later loads replace the existing one.
        if (ForumAccountFragment.this.accountCard.getCard() == null)
        {
          ForumAccountFragment.this.accountCard.setCard(localAccountCard);
        }
        else
        {
          ForumAccountFragment.this.accountCard.replaceCard(localAccountCard);
        }
        ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
        ForumAccountFragment.ForumCard localForumCard = new ForumAccountFragment.ForumCard(ForumAccountFragment.this.appContext);
        localForumCard.init();
        if (ForumAccountFragment.this.forumCard.getCard() == null)
        {
          ForumAccountFragment.this.forumCard.setCard(localForumCard);
        }
        else
        {
          ForumAccountFragment.this.forumCard.replaceCard(localForumCard);
        }
        ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
        // Hidden only after both cards are visible, so the bar covers the whole rebuild.
        ForumAccountFragment.this.hideProgress();
      }
    }

    @Override
    protected final void onCancelled()
    {
    }
  }

  /**
   * Signs the user out on the server and drops the repository's in-memory cookies; the stored
   * cookies were already cleared by the dialog.
   */
  private final class LogoutTask extends BackgroundTask
  {
    private boolean loaded;

    private LogoutTask()
    {
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
      try
      {
        // Only checks that the fragment is still added; nothing else happens after sign-out
        // completes.
        if (!ForumAccountFragment.this.isAdded())
          return;
      }
      catch (Exception localException)
      {
        ErrorLogger.log(localException);
      }
    }

    @Override
    protected final Object doInBackground()
    {
      // The repository cookies are cleared only after this call returns, so the sign-out request
      // runs with them still set.
      this.loaded = ForumAccountFragment.this.appContext.forumRepository.signOut(ForumAccountFragment.this.moduleId);
      ForumAccountFragment.this.appContext.forumRepository.userCookie = null;
      ForumAccountFragment.this.appContext.forumRepository.sessionCookie = null;
      return null;
    }

    @Override
    protected final void onPreExecute()
    {
    }

    @Override
    protected final void onCancelled()
    {
    }
  }
}
