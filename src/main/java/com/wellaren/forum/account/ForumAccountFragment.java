/*
 * Shows the account screen for one forum module as two card views: an account card whose rows
 * depend on whether the account is signed in, and a forum card with member-list and statistics
 * rows. onActivityCreated reads the module id, fetches the account from the shared forum data
 * store, hides both cards and starts a background build task. That task loads any missing forum or
 * user data, signing in with stored credentials when the data store has no session, and then
 * builds and shows the cards. The refresh menu item and activity results with request code 111
 * rerun the build. Row clicks dispatch on an action string to start the matching forum activity
 * with the module id, and the options menu adds a search view that hands submitted queries to the
 * search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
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
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.AppLogger;
import com.wellaren.util.ColorUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.must.see.places.muwpuougxyzybeaqig.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view's close and query listeners itself, so onCreateOptionsMenu can
 * register this fragment as both.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated. It keys the data store calls and
     * is passed as the same extra to every activity this fragment starts.
     */
    protected long moduleId;
    /**
     * Application-wide context, giving access to the theme manager, forum data store and
     * credential store. It is set in onCreate, so every later callback relies on onCreate having
     * run first.
     */
    protected ApplicationContext context;
    /**
     * Both card views stay hidden until a build task reaches onPostExecute.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * The most recent build task; the refresh handler checks its state so that a second build
     * isn't started while one is running.
     */
    private CardsBuildTask cardsTask;
    private SearchView searchView;
    /**
     * Fetched once in onActivityCreated. The build task loads data for it, and the cards read it
     * when they are built, so the rows reflect its state at the moment onPostExecute runs.
     */
    private ForumAccount account;
    /**
     * Null until the options menu is created; onQueryTextSubmit collapses it after starting a
     * search.
     */
    protected MenuItem searchItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        this.context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme value is compared to the exact string "DARK"; any other value, including a
        // differently cased one, gives the light layout. The layout is inflated with a null
        // parent, so it gets no layout params from a container.
        if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a missing argument silently selects
        // module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.forumDataStore.getAccount(moduleId);
        //card
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first build starts as soon as the views are found; the cards appear only when it
        // finishes.
        cardsTask = new CardsBuildTask();
        cardsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);


        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            // The search item is kept in a field so onQueryTextSubmit can collapse it later.
            searchItem = menu.findItem(R.id.menu_search);

            // Search is shown only when the account allows search or is signed in, and the host is
            // MainActivity. For example, a signed-out account with search disabled hides it even
            // inside MainActivity. Any exception in this block, including one from a null account,
            // is logged by the outer catch and leaves the menu as inflated.
            if (!(account.isSearchEnabled() || account.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // A failure while wiring the search view is logged here, so the icon tinting below
                // still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Assumes current activity is the searchable activity
                    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        // Uses the host activity's own component, so the searchable configuration
                        // must be declared for that activity.
                        SearchableInfo sinfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(sinfo);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    AppLogger.log(e);
                }


                //set icons to contrast with the action bar
                if (ColorUtils.getContrastColor(Color.parseColor(context.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            AppLogger.log(ex);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new build starts only when none exists or the last one has FINISHED, so
                // repeated taps during loading don't stack tasks. Every item, refresh included,
                // still falls through to the superclass, whose result is returned.
                if (cardsTask == null || cardsTask.state == BackgroundTask.TaskState.FINISHED) {
                    cardsTask = new CardsBuildTask();
                    cardsTask.execute();
                }
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 111 rebuilds the cards; any other code reaches only the superclass.
        if (requestCode == 111) {
            cardsTask = new CardsBuildTask();
            cardsTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false leaves the close behaviour to the search view's default handling.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // A submitted query opens the search activity with the module id and the query text. The
        // search view is then collapsed, and returning true marks the query as handled.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        getActivity().startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false lets the search view handle typing with its default behaviour.
        return false;
    }

    /**
     * Loads the account data off the main thread, then on the main thread builds fresh account and
     * forum cards. onPostExecute ignores the Boolean result, so the cards are built from whatever
     * account state exists even when loading failed.
     */
    private final class CardsBuildTask extends BackgroundTask {
        private CardsBuildTask() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                // If the fragment has no view yet, the exception is logged and the spinner simply
                // isn't shown.
                ProgressBar p = (ProgressBar) getView().findViewById(R.id.progress);
                p.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                AppLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // The task can finish after the fragment is detached, when getActivity and getString
            // would not work, so all UI work is skipped in that case.
            if (isAdded()) {

                // init builds the header and rows from the account as it is now, so a signed-in
                // user gets a header with the user name and the signed-in rows.
                AccountCard card = new AccountCard(context);
                card.init();
                // The first build attaches the card with setCard. Later builds, from refresh or an
                // activity result, pass the new card to the existing view's replaceCard instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.replaceCard(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                // The new card gets a distinct local name because the field forumCard holds the
                // view it is attached to.
                ForumCard forumCard2 = new ForumCard(context);
                forumCard2.init();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(forumCard2);
                } else {
                    forumCard.replaceCard(forumCard2);
                }
                forumCard.setVisibility(View.VISIBLE);
                // Rebuilds the options menu so search visibility is recomputed from the sign-in
                // state that was just loaded.
                getActivity().supportInvalidateOptionsMenu();

                try {
                    if (getView() != null) {
                        ProgressBar p = (ProgressBar) getView().findViewById(R.id.progress);
                        //animate progress and hide
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The listener sets the bar to GONE when the fade ends, so the bar stops
                        // taking up layout space instead of only becoming transparent.
                        anim.setAnimationListener(new ProgressHideListener(p));
                        p.startAnimation(anim);
                    }
                } catch (Exception e) {
                    AppLogger.log(e);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Fetches only what is missing. The forum is loaded when account.forum is null. When
         * account.user is null, the user is loaded, after first signing in with the stored name
         * and password if the data store has no session. For example, with the forum present, the
         * user null and a session already open, only loadUser runs. Any exception is logged, and
         * the method returns false; otherwise it returns true.
         */
        private Boolean loadAccount() {
            boolean load = false;
            try {
                if (account.forum == null) {
                    context.forumDataStore.loadForum(moduleId);
                }
                if (account.user == null) {
                    if (!context.forumDataStore.hasSession()) {
                        // Credentials are stored per account; the sign-out confirmation sets both
                        // to null.
                        String userName = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumDataStore.signIn(userName, password);
                    }
                    context.forumDataStore.loadUser(moduleId);
                }
                load = true;
            } catch (Exception e) {
                AppLogger.log(e);
                load = false;
            }

            return load;
        }
    }

    /**
     * Calls the data store's sign-out for this module off the main thread. It then drops the
     * cached session and cookies whatever the sign-out call returned.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        private SignOutTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // Runs on the background thread, so this network-bound call doesn't block the UI.
            signedOut = context.forumDataStore.signOut(moduleId);
            //clear the cached session
            context.forumDataStore.session = null;
            context.forumDataStore.cookies = null;
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                if (isAdded()) {
                }
            } catch (Exception e) {
                AppLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * Holds the progress bar to hide once its fade-out animation ends.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationRepeat(Animation animation) {

        }

        public final void onAnimationEnd(Animation animation) {
            // Runs only when the animation completes, after the fade has finished.
            progressBar.setVisibility(View.GONE);
        }
    }


    //CARDS

    public final class AccountCard extends CardWithList {
        /**
         * Rebuilt on every initChildren call; rows follow the order sign in, sign up, messages,
         * conversations, profile, sign out, each filtered by sign-in state and account
         * capabilities.
         */
        private List<ListObject> cards;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader header = new AccountCardHeader(mContext);
            // The user name is used only when signed in and non-empty. Otherwise the title is the
            // generic account string and avatarUrl stays null, so the header shows the bundled
            // default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }

            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // A new list is built each time, so a rebuilt card never keeps rows from an earlier
            // sign-in state.
            cards = new ArrayList<ListObject>();

            // A signed-out account gets sign in, plus sign up when registration is enabled. A
            // signed-in account gets messages and conversations according to its support flags,
            // then profile and sign out. For example, a signed-out account whose
            // registrationEnabled is "0" shows a single sign-in row.
            if (!account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(item);
            }

            // registrationEnabled is compared as the string "1"; a null forum or a null flag hides
            // the sign-up row.
            if (!account.isSignedIn() && account.forum != null && account.forum.registrationEnabled != null
                    && account.forum.registrationEnabled.equals("1")) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(item);
            }

            // Signed-in rows are gated per feature, so a forum without message support shows no
            // messages row even for a signed-in user.
            if (account.isSignedIn() && account.supportsMessages()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(item);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                cards.add(item);
            }

            if (account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                cards.add(item);
            }

            if (account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                cards.add(item);
            }


            return cards;
        }

        @Override
        public final View setupChildView(ListObject cardItem, View view) {
            // The row views come from the layout chosen by getChildLayoutId; both theme variants
            // must define these three ids.
            TextView desc1 = (TextView) view.findViewById(R.id.row_label);
            TextView desc2 = (TextView) view.findViewById(R.id.row_value);
            ImageView ico = (ImageView) view.findViewById(R.id.icon);
            AccountCardItem item = (AccountCardItem) cardItem;
            desc1.setText(item.label);
            desc2.setText(item.value);
            ico.setImageResource(item.iconResId);
            // Every icon gets the same fixed tint at alpha 200 of 255, whatever the theme.
            ico.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Chooses the row layout with the same "DARK" test used for the fragment's layout.
            if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header with an avatar image and a title; avatarUrl is filled in by initCardHeader only
         * for a signed-in user.
         */
        public final class AccountCardHeader extends CardHeader {
            public String avatarUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // A null view is ignored, leaving the header unbound.
                if (view == null) {
                    return;
                }

                //Set the avatar
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    try {
                        // An empty or null URL loads a bundled default avatar matching the theme;
                        // otherwise the URL is parsed and fetched. Passing the old controller lets
                        // Fresco reuse it. Any failure is logged, and the image view keeps
                        // whatever it already showed.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController()).build());
                            } else {
                                imageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
                                        .setOldController(imageView.getController()).build());
                            }
                        } else {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController()).build());
                        }
                    } catch (Exception e) {
                        AppLogger.log(e);
                    }

                }

                //Retrieve the title and set the text
                TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitleView != null) {
                    // The title colour follows the theme, so it stays readable on both dark and
                    // light card backgrounds.
                    mTitleView.setText(mTitle);
                    if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                        mTitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One row of the account card; label, value and icon are bound in setupChildView, and
         * action selects the click behaviour.
         */
        public final class AccountCardItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public AccountCardItem(Card card) {
                super(card);
                // The click handler dispatches on the action string, so these strings must match
                // the ones set in initChildren(). An unrecognised action does nothing.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject cardItem) {
                        // The listener is attached in this item's own constructor, so the clicked
                        // object is always an AccountCardItem.
                        AccountCardItem item = (AccountCardItem) cardItem;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Checks the sign-in state again, because a profile row built earlier
                            // can still be on screen after the user has signed out.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                getActivity().startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up are started for a result through the activity,
                            // with request codes 3 and 7.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out first asks for confirmation; the "no" button has a null
                            // listener, so it only dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int whichButton) {
                                    // On confirmation, the in-memory user and the stored name and
                                    // password are cleared before the background sign-out starts.
                                    // Navigation is refreshed only when the host is MainActivity;
                                    // the cards are not rebuilt here.
                                    account.user = null;
                                    context.credentialStore.setUserName(account, null);
                                    context.credentialStore.setPassword(account, null);
                                    new SignOutTask().execute();
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).refreshNavigation();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Second card, with forum-wide rows: the member list when allowed, and statistics.
     */
    public final class ForumCard extends CardWithList {
        private List<ListObject> cards;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumCardHeader header = new ForumCardHeader(mContext);
            // iconUrl is left null here, so the header hides its icon view.
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // A fresh list on each build, as in the account card.
            cards = new ArrayList<ListObject>();

            // The people row appears only when the forum is loaded, the account is not restricted,
            // and either the guest member list flag is "1" or the user is signed in. For example,
            // a signed-out user with a null flag sees only the statistics row.
            if (account.forum != null && !account.isRestricted() && ((account.forum.guestMemberListEnabled != null
                    && account.forum.guestMemberListEnabled.equals("1")) || account.isSignedIn())) {
                ForumCardItem item = new ForumCardItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                cards.add(item);
            }

            // Statistics is added unconditionally, so this card always has at least one row.
            ForumCardItem item = new ForumCardItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            cards.add(item);

            return cards;
        }

        @Override
        public final View setupChildView(ListObject cardItem, View view) {
            TextView desc1 = (TextView) view.findViewById(R.id.row_label);
            TextView desc2 = (TextView) view.findViewById(R.id.row_value);
            // Binds rows exactly as the account card does, with the same fixed icon tint.
            ImageView ico = (ImageView) view.findViewById(R.id.icon);
            ForumCardItem item = (ForumCardItem) cardItem;
            desc1.setText(item.label);
            desc2.setText(item.value);
            ico.setImageResource(item.iconResId);
            ico.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Shares the account card's row layouts, so both cards look alike in either theme.
            if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        /**
         * Header for the forum card; unlike the account header, it has no default image.
         */
        public final class ForumCardHeader extends CardHeader {
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view == null) {
                    return;
                }

                //Set the icon
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    // With no icon URL, the image view is hidden rather than filled with a
                    // placeholder. A load failure is logged and the view is left visible.
                    if (TextUtils.isEmpty(iconUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        try {
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController()).build());
                        } catch (Exception e) {
                            AppLogger.log(e);
                        }
                    }
                }

                //Retrieve the title and set the text
                TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitleView != null) {
                    // The title colour follows the same "DARK" test used for the account header.
                    mTitleView.setText(mTitle);
                    if (context.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                        mTitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One row of the forum card; its click listener dispatches on STATISTICS and PEOPLE, and
         * any other action does nothing.
         */
        public final class ForumCardItem extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumCardItem(Card card) {
                super(card);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject cardItem) {
                        // The listener is attached in this item's own constructor, so the clicked
                        // object is always a ForumCardItem.
                        ForumCardItem item = (ForumCardItem) cardItem;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
