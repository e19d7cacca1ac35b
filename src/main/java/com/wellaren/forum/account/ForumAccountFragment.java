/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * sign-in state, and one lists forum-wide pages. Each row opens a forum activity for the module id
 * taken from the fragment arguments. onActivityCreated reads the module id and session, hides both
 * card views and starts AccountLoadTask. That task loads the forum config and signs in from stored
 * credentials when they are missing, then builds fresh AccountCard and ForumInfoCard instances and
 * fades out the progress bar. The same load reruns on refresh, on a result with request code 111,
 * and after sign-out when the host is not MainActivity, while search queries go to
 * ForumSearchActivity.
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
import com.wellaren.fragment.BaseFragment;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.topographietgeniecivil.website.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate; gives access to the config, forum repository and credential store, and is
	 * the context used to start every activity launched from this screen.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated and put as ARG_MODULE_ID into
	 * every intent this fragment builds.
	 */
	protected long moduleId;
    /**
     * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after launching a search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Latest load task; the refresh item reads its status so a second load is not started while
     * one is still running.
     */
    private AccountLoadTask loadTask;
	
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;
	/**
	 * Looked up for moduleId in onActivityCreated; both cards read its sign-in state, user and
	 * config each time they build their rows.
	 */
	private ForumSession session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and the refresh and search items appear.
		setHasOptionsMenu(true);
		// Must be set here, before onCreateView, because onCreateView reads the config through it.
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;

		// PrimaryBgColor "DARK" selects the dark layout and any other value the light one; the
		// same check picks row layouts, header title colours and the default avatar below.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong yields 0 when the argument is missing, so the session lookup then uses
		// module id 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		session = appContext.forumRepository.getForum(moduleId);

		// Both card views are looked up in the activity and hidden until the load task attaches
		// cards, so no empty card is shown.
		accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCardView.setVisibility(View.GONE);
		forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCardView.setVisibility(View.GONE);

		// Load in a background task
		loadTask = new AccountLoadTask();
		// First load; the cards stay hidden until this task's onPostExecute runs.
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			// Get the menu items
			MenuItem mRefresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			
			// Search is offered only when guests may search or the user is signed in, and only
			// inside MainActivity; otherwise the search item is hidden and the icons are not
			// retinted.
			if ((session.isGuestSearchEnabled() || session.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // A failure configuring the search view is logged here so the icon tinting below
                // still runs.
                try {
	                searchView.setIconifiedByDefault(true);
	                searchView.setQueryHint(getString(R.string.search_hint));
	                // Ties the search view to the host activity's searchable configuration; a null
	                // SearchManager skips this step.
	                SearchManager searchManager = (SearchManager) appContext
	                        .getSystemService(Context.SEARCH_SERVICE);
	                if (searchManager != null) {
	                    SearchableInfo info = searchManager
	                            .getSearchableInfo(getActivity()
	                                    .getComponentName());
	
	                    searchView.setSearchableInfo(info);
	                }
	                searchView.setOnQueryTextListener(this);
	                searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                	ErrorLogger.log(ex);
                }

                // When ColorUtils reports white as the contrast colour for the action bar
                // background, white icons are used, otherwise black ones.
                if (ColorUtils
						.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					mRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					mRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}				
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			// Any other failure while setting up the menu is logged instead of thrown, leaving the
			// items as far as they were configured.
			ErrorLogger.log(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if there is none or the last one has FINISHED, so pressing
			// refresh during a load does nothing.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new AccountLoadTask();
				loadTask.execute();
			}
			break;
		}

		// Every item, refresh included, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads both cards; other codes are ignored here.
		if (requestCode == 111) {
			// Load in a background task
			loadTask = new AccountLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground runs loadAccount, and onPostExecute
	 * rebuilds both cards from the session and fades the bar out.
	 */
	private final class AccountLoadTask extends BackgroundTask {

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}
		
        /**
         * onPostExecute does not read this value; the cards show whatever state the session holds
         * afterwards.
         */
        private Boolean loadAccount() {
            // Loads the forum configuration and the signed-in user if they are missing
            Boolean result;
            try {
            	// A session that already has config and user does no network work and yields true;
            	// any exception from either step is logged and yields false.
            	if (session.config == null) {
            		appContext.forumRepository.loadConfig(moduleId);
            	}
                if (session.user == null) {
                	// Stored credentials are copied into the repository only when it holds none,
                	// so credentials already set in the repository take priority.
                	if (!appContext.forumRepository.hasCredentials()) {
                		String username = appContext.credentialStore.getUserName(session);
                		String password = appContext.credentialStore.getPassword(session);
                		appContext.forumRepository.setCredentials(username, password);
                	}
                	appContext.forumRepository.signIn(moduleId);
                }
                result = true;
            } catch (Exception e) {
            	ErrorLogger.log(e);
                result = false;
            }

            return result;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object pResult) {
            // The fragment may have been detached by the time the load ends; then no views are
            // touched.
            if (!isAdded()) {
                return;
            }

            // A new card is built on every load so its rows match the current session; the card
            // view gets it through setCard the first time and through a on later loads.
            AccountCard card = new AccountCard(appContext);
            card.w();

            if (accountCardView.getCard() == null) {
            	accountCardView.setCard(card);
            } else {
            	accountCardView.a(card);
            }
            accountCardView.setVisibility(View.VISIBLE);
            
            // Same attach pattern as the account card, for the forum card.
            ForumInfoCard infoCard = new ForumInfoCard(appContext);
            infoCard.w();

            if (forumCardView.getCard() == null) {
            	forumCardView.setCard(infoCard);
            } else {
            	forumCardView.a(infoCard);
            }
            forumCardView.setVisibility(View.VISIBLE);

            try {
                // The listener sets the bar GONE when the fade ends, so it no longer shows or
                // takes space after the animation.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation animation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.fade_out_fast);
                    animation
                            .setAnimationListener(new ProgressFadeListener(
                                    progressBar));
                    progressBar.startAnimation(animation);
                }
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPreExecute() {
            // getView may be null here; the resulting exception is logged and the load still runs.
            try {
                // Show progress bar
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
        }
    }

	/**
	 * Holds the bar to hide and sets it GONE in onAnimationEnd; the other callbacks do nothing.
	 */
	class ProgressFadeListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

    @Override
    public boolean onClose() {
        // Returning false lets SearchView apply its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens search results for this module with the submitted text as ARG_SEARCH_QUERY.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        searchItem.collapseActionView();

        // True marks the query as handled, so SearchView does not run its default submit action as
        // well.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to SearchView's default handling.
        return false;
    }
    
    /**
     * Card of account actions; its header shows the signed-in user's name and avatar, and its rows
     * depend on sign-in state and forum settings.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		@SuppressWarnings("static-access")
		public AccountCard(Context context) {
			super(context);
		}

		// Rows shown in the card
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// Create and populate header data
			AccountHeader header = new AccountHeader(v);
			// Signed in with a non-empty user name: the header shows that name and the avatar URL;
			// otherwise it shows the account string, imageUrl stays null and the default avatar is
			// drawn.
			if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName)) {
				header.A = session.user.userName;
				header.imageUrl = session.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Populate Main element
			items = new ArrayList<>();

			// Rows are added in a fixed order. Example: signed out with signUpEnabled "1" gives
			// Sign in, Sign up; signed in with messages and conversations enabled gives Messages,
			// Conversations, Profile, Sign out.
			if (!session.isSignedIn()) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.sign_in);
				item1.actionType = "SIGNIN";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item1);
			}
			
			// Sign-up needs a loaded config with signUpEnabled exactly "1"; if the config failed
			// to load, only Sign in is shown to a guest.
			if (!session.isSignedIn() && (session.config != null && session.config.signUpEnabled != null && session.config.signUpEnabled.equals("1"))) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.sign_up);
				item1.actionType = "SIGNUP";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item1);
			}
			
			if (session.isSignedIn() && session.isMessageEnabled()) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.messages);
				item1.actionType = "MESSAGE";
				item1.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item1);
			}

			if (session.isSignedIn() && session.isConversationEnabled()) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.conversations);
				item1.actionType = "CONVERSATION";
				item1.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item1);
			}

			if (session.isSignedIn()) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.profile);
				item1.actionType = "PROFILE";
				item1.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item1);
			}

			if (session.isSignedIn()) {
				AccountItem item1 = new AccountItem(this);
				item1.title = getString(R.string.sign_out);
				item1.actionType = "SIGNOUT";
				item1.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item1);
			}
			
			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 mainCard, View view) {
			// Binds one row; the cast assumes the row is an AccountItem, which holds because c
			// adds only AccountItem instances.
			TextView rowLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView rowValue = (TextView) view
					.findViewById(R.id.row_value);

			ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);

			AccountItem mainCardContent = (AccountItem) mainCard;
			rowLabel.setText(mainCardContent.title);
			rowValue.setText(mainCardContent.subtitle);
			rowIcon.setImageResource(mainCardContent.iconRes);
			// Every icon gets the same semi-transparent tint whatever the theme.
			rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			// Row layout follows the same DARK/light choice as the screen layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header showing the title and the user's avatar, or a default avatar.
		 */
		public class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			/**
			 * Avatar URL; when null or empty the bundled default avatar for the current theme is
			 * shown.
			 */
			public String imageUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				// Both lookups are null-checked so a header view lacking the icon or title still
				// binds.
				if (view != null) {
					SimpleDraweeView profilePictureView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (profilePictureView != null) {
				  		try {
							if (!TextUtils.isEmpty(imageUrl)) {
								// setOldController lets Fresco reuse the existing controller, and
								// autoplay is off so animated avatars stay still; load errors are
								// logged.
								profilePictureView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(profilePictureView.getController())
										.build());
							} else {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									profilePictureView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setAutoPlayAnimations(false)
											.setOldController(profilePictureView.getController())
											.build());
								} else {	
									profilePictureView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setAutoPlayAnimations(false)
											.setOldController(profilePictureView.getController())
											.build());
								}
							}
	                    } catch (Exception ex) {
	                    	ErrorLogger.log(ex);
	                    }
					}

					TextView textView = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textView != null) {
						// The title text comes from A, set in AccountCard.a.
						textView.setText(this.A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * This class represents the main content for the Card
		 */
		public class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;
			public String subtitle;
			public int iconRes;
			/**
			 * Compared against fixed action strings in the click listener to decide which screen
			 * to open.
			 */
			public String actionType;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Item click listener
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 mainCard) {
						AccountItem cardContent = (AccountItem) mainCard;
						// Dispatches on actionType; a value with no matching branch does nothing.
						if (cardContent.actionType.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardContent.actionType
								.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardContent.actionType.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardContent.actionType.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardContent.actionType.equals("PROFILE")) {
							// Sign-in state is checked again at click time, since the session may
							// have changed since the row was built.
							if (session.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", session.user.userName);
								intent.putExtra("ARG_USER_ID", session.user.userId);
								appContext.startActivity(intent);
							}							
						} else if (cardContent.actionType.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in is started through the host activity with request code 3,
							// sign-up below with 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (cardContent.actionType.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (cardContent.actionType.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Clears the session user and both stored credentials
											// before SignOutTask signs out with the repository.
											session.user = null;
											appContext.credentialStore.setUserName(session, null);
											appContext.credentialStore.setPassword(session, null);
											new SignOutTask().execute();
											// Another host has no navigation to refresh, so only this screen reloads
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refreshNavigation();
											} else {
												loadTask = new AccountLoadTask();
												loadTask.execute();
											}
										}
									})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}
	}

    /**
     * Card of forum-wide pages: an optional People row and a Statistics row that is always
     * present, so it shows one or two rows.
     */
    public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		@SuppressWarnings("static-access")
		public ForumInfoCard(Context context) {
			super(context);
		}

		// Rows shown in the card
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// Create and populate header data
			ForumInfoHeader header = new ForumInfoHeader(v);
			// Header title is fixed; imageUrl is left unset here, so its icon is hidden.
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected void b() {
			this.a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Populate Main element
			items = new ArrayList<>();

			// People needs a loaded config, people not hidden, and either peopleVisibleToGuests
			// "1" or a signed-in user. Example: a guest with peopleVisibleToGuests "0" sees only
			// Statistics.
			if (session.config != null && !session.isPeopleHidden()
					&& ((session.config.peopleVisibleToGuests != null && session.config.peopleVisibleToGuests.equals("1"))
							|| session.isSignedIn())) {
				ForumInfoItem item1 = new ForumInfoItem(this);
				item1.title = getString(R.string.people);
				item1.actionType = "PEOPLE";
				item1.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item1);
			}

			ForumInfoItem item1 = new ForumInfoItem(this);
			item1.title = getString(R.string.statistics);
			item1.actionType = "STATISTICS";
			item1.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(item1);

			return items;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 mainCard, View view) {
			TextView rowLabel = (TextView) view
					.findViewById(R.id.row_label);
			TextView rowValue = (TextView) view
					.findViewById(R.id.row_value);

			ImageView rowIcon = (ImageView) view.findViewById(R.id.icon);

			// The cast holds because c adds only ForumInfoItem instances.
			ForumInfoItem mainCardContent = (ForumInfoItem) mainCard;
			rowLabel.setText(mainCardContent.title);
			rowValue.setText(mainCardContent.subtitle);
			rowIcon.setImageResource(mainCardContent.iconRes);
			rowIcon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int d() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header showing the title and an optional image.
		 */
		public class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView profilePictureView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (profilePictureView != null) {
						// Without a URL the icon view is hidden instead of showing a placeholder.
						if (TextUtils.isEmpty(imageUrl)) {
							profilePictureView.setVisibility(View.GONE);
						} else {
					  		try {
								profilePictureView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(profilePictureView.getController())
										.build());
		                    } catch (Exception ex) {
		                    	ErrorLogger.log(ex);
		                    }
						}
					}

					TextView textView = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(this.A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * This class represents the main content for the Card
		 */
		public class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String title;
			public String subtitle;
			public int iconRes;
			public String actionType;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Item click listener
				this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 mainCard) {
						ForumInfoItem cardContent = (ForumInfoItem) mainCard;
						// Only STATISTICS and PEOPLE open a screen; other action types do nothing.
						if (cardContent.actionType.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardContent.actionType.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

    /**
     * Signs out of moduleId through the repository, keeps its result in loggedOut, clears the
     * repository's stored user name and password, and returns null.
     */
    private final class SignOutTask extends BackgroundTask {
    	private boolean loggedOut;

        @Override
        protected Object doInBackground() {
        	loggedOut = appContext.forumRepository.signOut(moduleId);
        	// Forget the credentials kept in memory
        	appContext.forumRepository.userName = null;
        	appContext.forumRepository.password = null;
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object pResult) {
            try {
            	isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}   
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
