/*
 * Loads and shows statistics for one forum account as a list card, with an empty-state view when
 * there is nothing to show. onActivityCreated reads the module id argument, looks up the account,
 * hides the card and empty view, and starts a LoadStatisticsTask. The task's doInBackground calls
 * loadStatistics. onPostExecute turns each non-null counter into a StatisticItem, hands the items
 * to a StatisticsCard, which builds one StatisticsRow per item, then fades out the progress bar
 * through FadeOutListener. The refresh menu item and activity results start new tasks, and the
 * theme's "DARK" flag chooses dark or light layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate; every later callback reads the theme and data store through it, so onCreate
	 * must run before them.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;
	private ForumAccount forumModule;
	/**
	 * The most recently started load; the refresh handler checks its state so repeated taps do not
	 * start overlapping loads.
	 */
	private LoadStatisticsTask loadTask;
	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * Fragments need a public no-argument constructor so the platform can recreate them; the
	 * module id arrives through arguments instead.
	 */
	public ForumStatisticsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast only succeeds when the app's Application class is ApplicationContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Theme
		View v;
		// Only the exact string "DARK" selects the dark layout; any other value falls back to
		// light.
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			// Dark
			v = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			// Light
			v = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module
		// 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumDataStore.getAccount(moduleId);
		// Card and empty view both start hidden, so neither flashes before the first load
		// completes.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Load statistics
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Change color of icon
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// A malformed ActionBarBgColor makes parseColor throw; the catch logs it and leaves
			// the menu's default icon.
			int textColor = ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor));

			if (textColor == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}

		} catch (Exception ex) {
			AppLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none exists or the previous one reached FINISHED, so
			// taps during a load are ignored.
			if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; it starts a new task without checking whether
		// one is still running.
		if (requestCode == 111) {
			// Reload statistics
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	private final class LoadStatisticsTask extends BackgroundTask {
		private LoadStatisticsTask() {
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> loadResult = (ServiceResult<ForumStatistics>) result;
			// The task can finish after the fragment is detached, and getString and the view
			// lookups below need an attached fragment.
			if (!isAdded())
				return;
			// Show statistics
			if (loadResult != null && loadResult.success && loadResult.data != null) {

				// Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" in an
				// English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticItem> items = new ArrayList<StatisticItem>();

				// Each counter becomes a row only when the service supplied it, in the fixed order
				// threads, posts, members, active members, online, guests.
				if (loadResult.data.totalThreads != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.total_threads);
					item.value = formatter.format(loadResult.data.totalThreads);
					items.add(item);
				}
				if (loadResult.data.totalPosts != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.total_posts);
					item.value = formatter.format(loadResult.data.totalPosts);
					items.add(item);
				}
				if (loadResult.data.totalMembers != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.total_members);
					item.value = formatter.format(loadResult.data.totalMembers);
					items.add(item);
				}
				if (loadResult.data.activeMembers != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.active_members);
					item.value = formatter.format(loadResult.data.activeMembers);
					items.add(item);
				}
				if (loadResult.data.totalOnline != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.total_online);
					item.value = formatter.format(loadResult.data.totalOnline);
					items.add(item);
				}
				if (loadResult.data.guestOnline != null) {
					StatisticItem item = new StatisticItem();
					item.name = getString(R.string.guest_online);
					item.value = formatter.format(loadResult.data.guestOnline);
					items.add(item);
				}
				

				// A successful result whose counters are all null shows the empty view, without a
				// toast.
				if (items.size() > 0) {
					
					StatisticsCard card = new StatisticsCard(appContext);
					card.items = items;
					card.init();
					
					// The first load installs the card; later refreshes replace it in the same
					// view.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.replaceCard(card);
					}
					
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				// Failure path covers a null result from loadStatistics, success == false, or
				// missing data; the toast appears only when a non-empty message came back.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// Toast Error
				if (loadResult != null && loadResult.message != null && loadResult.message.length() > 0) {
					Toast.makeText(getActivity(), loadResult.message, Toast.LENGTH_LONG).show();
				}
			}

			// The progress bar fades out on every path; FadeOutListener hides it once the
			// animation ends, and the null check skips this when the view is already gone.
			try {
				if (getView() != null) {
					final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					animFadeOut.setAnimationListener(new FadeOutListener(progress));
					progress.startAnimation(animFadeOut);
				}
			} catch (Exception ex) {
				AppLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// Get Data
			return loadStatistics();
		}

		@Override
		protected void onPreExecute() {
			try {
				// Shows the progress bar before the background load; failures such as a missing
				// view are only logged.
				final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				AppLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	public final class StatisticsCard extends CardWithList {

		/**
		 * Must be assigned before init(), because initChildren iterates it to build the rows.
		 */
		List<StatisticItem> items;
		private List<ListObject> rows;

		public StatisticsCard(Context context) {
			super(context);

		}

		@Override
		protected CardHeader initCardHeader() {
			StatisticsHeader mCardHeader = new StatisticsHeader(mContext);
			mCardHeader.mTitle = getString(R.string.statistics);
			return mCardHeader;
		}

		@Override
		protected void initCard() {
			a(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rebuilt on each call, one row per item, all sharing the same list icon.
			rows = new ArrayList<ListObject>();
			for (StatisticItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.name;
				row.value =item.value;
				row.iconResId = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public View setupChildView(ListObject cardRow, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = ((ImageView) view.findViewById(R.id.icon));
			StatisticsRow statisticsRow = (StatisticsRow) cardRow;

			label.setText(statisticsRow.label);
			// Values longer than 20 characters are cut to their first 19 plus "...", e.g. a
			// 25-character value shows 22 characters; a 20-character value is shown whole.
			if (statisticsRow.value.length() > 20) {
				value.setText(statisticsRow.value.substring(0, 19) + "...");
			} else {
				value.setText(statisticsRow.value);
			}

			icon.setImageResource(statisticsRow.iconResId);
			// Fixed semi-transparent tint applied to every row icon, independent of theme.
			icon.setColorFilter(Color.argb(0xc8, 0x3c, 0xb2, 0xef));
			return view;
		}

		@Override
		public int getChildLayoutId() {
			// Same theme test as onCreateView, so rows match the surrounding layout.
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				// Dark
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				// Light
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticsRow extends DefaultListObject {
			public String label;
			public String value;
			public int iconResId;

			public StatisticsRow(Card parentCard) {
				super(parentCard);

				// Tapping a row shows its full value in a long toast, which reveals values
				// truncated in setupChildView.
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject cardrow) {
						StatisticsRow row = (StatisticsRow) cardrow;

						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		public final class StatisticsHeader extends CardHeader {
			public String iconUrl;

			public StatisticsHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view == null) {
					return;
				}
				// Set icon
				SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (headerIco != null) {
					// A null or empty URL hides the header icon instead of loading an image.
					if (TextUtils.isEmpty(iconUrl)) {
						headerIco.setVisibility(View.GONE);
					} else {
						try {
							// Passing the old controller lets Fresco reuse it when the header is
							// bound again.
							headerIco.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
									.setAutoPlayAnimations(false).setOldController(headerIco.getController()).build());
						} catch (Exception ex) {
							AppLogger.log(ex);
						}
					}
				}

				// Set title
				TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleTextView != null) {
					titleTextView.setText(mTitle);

					// Title colour follows the theme so it contrasts with the dark or light card
					// background.
					if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
						// Dark
						titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						// Light
						titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}
		}

	}

	/**
	 * Holds the progress bar to hide; only the end of the fade-out matters, so start and repeat do
	 * nothing.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the background thread via doInBackground; any exception is logged and yields null,
	 * which onPostExecute treats as a failure with no toast.
	 */
	private ServiceResult<ForumStatistics> loadStatistics() {
		ServiceResult<ForumStatistics> result = null;
		try {
			// Load the forum configuration first if it is missing
			if (forumModule.forum == null) {
				appContext.forumDataStore.loadForum(moduleId);
			}
			result = appContext.forumDataStore.getStatistics(moduleId);
		} catch (Exception ex) {
			AppLogger.log(ex);
		}
		return result;
	}
}
