/*
 * Shows one forum's statistics as a card of label and value rows, with a refresh action.
 * onActivityCreated reads the forum id from the arguments and looks up its session. It then hides
 * both the card and the empty view and starts a LoadStatisticsTask. The refresh menu item and
 * onActivityResult with request code 111 start later loads. The task connects the session when
 * needed and fetches the statistics, then turns each non-null counter into a LabelValue, builds a
 * StatisticsCard from them and shows either that card or the empty view. The task reads the
 * fragment's fields, so onCreate must set appContext before the view and task code runs.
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
import com.wellaren.manager.forum.Result;
import com.wellaren.model.LabelValue;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.topographietgeniecivil.website.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
   /**
    * Set in onCreate by casting the application context, so the application class must be an
    * ApplicationContext. Supplies the config, forum repository and resources that the views and
    * the task read.
    */
   protected ApplicationContext appContext;

   /**
    * Forum id taken from the "ARG_MODULE_ID" argument and passed to every repository call. A
    * missing argument reads as 0.
    */
   protected long moduleId;

   /**
    * Session looked up by moduleId. A null connection on it makes fetchStatistics connect before
    * fetching.
    */
   private ForumSession forumModule;
   private CardViewNative statsCard;

   private TextView emptyView;
   /**
    * Latest load started. onOptionsItemSelected reads its status so that a refresh never overlaps
    * a running load.
    */
   private ForumStatisticsFragment.LoadStatisticsTask loadTask;

   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without this the fragment is not asked to build its options menu, and the refresh item
      // never appears.
      this.setHasOptionsMenu(true);
      this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view;
      // Only the exact string "DARK" picks the dark layout. Any other value, including "dark",
      // gives the light one.
      if(this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
         view = inflater.inflate(R.layout.forum_statistics_dark, null);
      } else {
         view = inflater.inflate(R.layout.forum_statistics_light, null);
      }

      return view;
   }

   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The fragment must be created with an arguments bundle; a null bundle throws here.
      Bundle args = this.getArguments();
      this.moduleId = args.getLong("ARG_MODULE_ID");
      this.forumModule = this.appContext.forumRepository.getForum(this.moduleId);
      // Both views are found through the activity, not the fragment view, and stay hidden until
      // the first result decides which one to show.
      this.statsCard = (CardViewNative)this.getActivity().findViewById(R.id.card_statistics_stats);
      this.statsCard.setVisibility(View.GONE);
      this.emptyView = (TextView)this.getActivity().findViewById(R.id.empty);
      this.emptyView.setVisibility(View.GONE);
      this.loadTask = new ForumStatisticsFragment.LoadStatisticsTask();
      this.loadTask.execute();
   }

   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_statistics_option_menu, menu);

      try {
         MenuItem item = menu.findItem(R.id.menu_refresh);
         // A white contrast colour gets the white icon, black the black one. A color string that
         // Color.parseColor rejects throws; that is logged, and the icon from the menu resource
         // stays.
         if(ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
            item.setIcon(R.drawable.ic_refresh_white_24dp);
         } else {
            item.setIcon(R.drawable.ic_refresh_black_24dp);
         }
      } catch (Exception e) {
         ErrorLogger.log(e);
      }

   }

   /**
    * The refresh case falls through to the superclass, so its return value is used even when
    * refresh was handled.
    */
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.menu_refresh:
         // Only start a new load when no load is still running.
         if(this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
            this.loadTask = new ForumStatisticsFragment.LoadStatisticsTask();
            this.loadTask.execute();
         }
         break;
      }

      return super.onOptionsItemSelected(item);
   }

   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Unlike refresh, this reloads without checking whether the previous task has finished, and
      // replaces the reference to it.
      if(requestCode == 111) {
         this.loadTask = new ForumStatisticsFragment.LoadStatisticsTask();
         this.loadTask.execute();
      }

   }

   /**
    * Card whose rows come from the statistics list. onPostExecute sets that list before calling
    * w() on the card.
    */
   public final class StatisticsCard extends a_2 {
      private List<c_2> rows;
      List<LabelValue> statistics;

      public StatisticsCard(Context context) {
         super(context);
      }

      protected final i a() {
         // Nothing in this file sets headerImageUrl on this header, so the header's image view
         // ends up hidden.
         ForumStatisticsFragment.StatisticsCard.StatisticsHeaderCard header = this.new StatisticsHeaderCard(this.v);
         header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
         return header;
      }

      protected final void b() {
         this.a(false);
      }

      /**
       * Rebuilds the row list on every call, one row per LabelValue in list order, each with the
       * same list icon. For example, three non-null counters give three rows.
       */
      protected final List<c_2> c() {
         this.rows = new ArrayList();            
         for(LabelValue s : this.statistics){
             ForumStatisticsFragment.StatisticsCard.StatisticsRow row = this.new StatisticsRow(this);
             row.label = s.label;
             row.value = s.value;
             row.iconRes = R.drawable.ic_view_list_grey600_18dp;
             this.rows.add(row);
         }
         return this.rows;
      }

      /**
       * Fills a row view from the StatisticsRow passed in. The cast assumes every row object came
       * from c().
       */
      public final View a(c_2 object, View view) {
         TextView lbl = (TextView)view.findViewById(R.id.row_label);
         TextView val = (TextView)view.findViewById(R.id.row_value);
         ImageView imageView = (ImageView)view.findViewById(R.id.icon);
         ForumStatisticsFragment.StatisticsCard.StatisticsRow row = (ForumStatisticsFragment.StatisticsCard.StatisticsRow)object;
         lbl.setText(row.label);
         // Long values are cut short and marked with an ellipsis.
         if(row.value.length() > 20) {
            // A 25-character value shows its first 19 characters plus "...", 22 in all. A value of
            // exactly 20 characters is shown whole.
            val.setText(row.value.substring(0, 19) + "...");
         } else {
            val.setText(row.value);
         }

         imageView.setImageResource(row.iconRes);
         // Every icon gets the same blue tint at alpha 200 of 255, regardless of theme.
         imageView.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      public final int d() {
         // Uses the same "DARK" test as onCreateView, so row layouts match the fragment layout.
         return ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")?R.layout.forum_statistics_cardwithlist_item_dark:R.layout.forum_statistics_cardwithlist_item_light;
      }

      public final class StatisticsRow extends a_3 {
         public String label;
         public String value;
         public int iconRes;

         /**
          * The click listener is attached in the constructor, so every row built in c() responds
          * to taps.
          */
         public StatisticsRow(b_2 parent) {
            super(parent);
            this.a(new d_2() {
               public final void a(c_2 object) {
                  ForumStatisticsFragment.StatisticsCard.StatisticsRow row = (ForumStatisticsFragment.StatisticsCard.StatisticsRow)object;
                  // Tapping a row toasts the full value, including any part cut off in the row.
                  Toast.makeText(ForumStatisticsFragment.this.appContext, row.value, Toast.LENGTH_LONG).show();
               }
            });
         }
      }

      public final class StatisticsHeaderCard extends i {
         public String headerImageUrl;

         public StatisticsHeaderCard(Context context) {
            super(context, R.layout.forum_statistics_cardwithlist_header_info);
         }

         /**
          * A null view does nothing, and a missing image or title view is skipped on its own. With
          * a URL set, the image loads with animation autoplay off and the old controller is
          * reused. Any exception from parsing or building the request is logged and leaves the
          * image as it was.
          */
         public final void a(View view) {
            TextView textTitle;
            if(view != null) {
               SimpleDraweeView headerImage = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
               if(headerImage != null) {
                  if(TextUtils.isEmpty(this.headerImageUrl)) {
                     headerImage.setVisibility(View.GONE);
                  } else {
                     try {
                        headerImage.setController(Fresco.newDraweeControllerBuilder()
                              .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.headerImageUrl)).build()).setAutoPlayAnimations(false)
                              .setOldController(headerImage.getController()).build());
                     } catch (Exception e) {
                        ErrorLogger.log(e);
                     }
                  }
               }

               textTitle = (TextView)view.findViewById(R.id.card_header_title);
               if(textTitle != null) {
                  textTitle.setText(this.A);
                  // Title colour follows the theme with the same "DARK" test used for the layouts.
                  if(ForumStatisticsFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                     textTitle.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                  } else {
                     textTitle.setTextColor(ForumStatisticsFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                  }
               }
            }

         }
      }
   }

   /**
    * onPreExecute shows the progress bar, doInBackground returns whatever fetchStatistics gives,
    * and onPostExecute renders that result.
    */
   private final class LoadStatisticsTask extends BackgroundTask {
      @Override
      protected final Object doInBackground() {
         return this.fetchStatistics();
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPreExecute() {
         try {
            // If the fragment has no view yet, getView() returns null and the exception is logged
            // instead of showing progress.
            ForumStatisticsFragment.this.getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

      }

      @Override
      protected final void onPostExecute(Object taskResult) {
         Result result = (Result)taskResult;
         // If the fragment is no longer attached when the result arrives, nothing is touched, not
         // even the progress bar.
         if(ForumStatisticsFragment.this.isAdded()) {
            // A null result, a result whose success flag is false, or one with no data all take
            // the failure branch below.
            if(result != null && result.success && result.data != null) {
               // Default-locale format with digit grouping. For example, 1234567 becomes
               // "1,234,567" in an English locale.
               DecimalFormat format = new DecimalFormat();
               List<LabelValue> statistics = new ArrayList<>();
               LabelValue item;
               // Each of the six counters is checked on its own and skipped when null, so rows
               // always keep this fixed order with gaps left out.
               if(((ForumStatistics)result.data).totalThreads != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
                  item.value = format.format(((ForumStatistics)result.data).totalThreads);
                  statistics.add(item);
               }

               if(((ForumStatistics)result.data).totalPosts != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
                  item.value = format.format(((ForumStatistics)result.data).totalPosts);
                  statistics.add(item);
               }

               if(((ForumStatistics)result.data).totalMembers != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_members);
                  item.value = format.format(((ForumStatistics)result.data).totalMembers);
                  statistics.add(item);
               }

               if(((ForumStatistics)result.data).activeMembers != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.active_members);
                  item.value = format.format(((ForumStatistics)result.data).activeMembers);
                  statistics.add(item);
               }

               if(((ForumStatistics)result.data).totalOnline != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.total_online);
                  item.value = format.format(((ForumStatistics)result.data).totalOnline);
                  statistics.add(item);
               }

               if(((ForumStatistics)result.data).guestOnline != null) {
                  item = new LabelValue();
                  item.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
                  item.value = format.format(((ForumStatistics)result.data).guestOnline);
                  statistics.add(item);
               }

               // If all six counters are null, the result counts as empty and the empty view is
               // shown.
               if(statistics.size() > 0) {
                  ForumStatisticsFragment.StatisticsCard statisticsCard = ForumStatisticsFragment.this.new StatisticsCard(ForumStatisticsFragment.this.appContext);
                  statisticsCard.statistics = statistics;
                  statisticsCard.w();
                  // The first successful load sets the card. Later loads hand the new card to
                  // statsCard.a instead.
                  if(ForumStatisticsFragment.this.statsCard.getCard() == null) {
                     ForumStatisticsFragment.this.statsCard.setCard(statisticsCard);
                  } else {
                     ForumStatisticsFragment.this.statsCard.a(statisticsCard);
                  }

                  ForumStatisticsFragment.this.statsCard.setVisibility(View.VISIBLE);
                  ForumStatisticsFragment.this.emptyView.setVisibility(View.GONE);
               } else {
                  ForumStatisticsFragment.this.statsCard.setVisibility(View.GONE);
                  ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
               }
            } else {
               ForumStatisticsFragment.this.statsCard.setVisibility(View.GONE);
               ForumStatisticsFragment.this.emptyView.setVisibility(View.VISIBLE);
               // The server message is toasted only when it is non-empty. A null result shows just
               // the empty view.
               if(result != null && result.message != null && result.message.length() > 0) {
                  Toast.makeText(ForumStatisticsFragment.this.getActivity(), result.message, Toast.LENGTH_LONG).show();
               }
            }

            try {
               if(ForumStatisticsFragment.this.getView() != null) {
                  ProgressBar progressBar = (ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
                  Animation animation = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
                  // The bar fades out first, and the listener sets it to GONE only when the
                  // animation ends.
                  animation.setAnimationListener(ForumStatisticsFragment.this.new ProgressHideListener(progressBar));
                  progressBar.startAnimation(animation);
               }
            } catch (Exception e) {
               ErrorLogger.log(e);
            }
         }

      }

      /**
       * Any exception from connecting or fetching is logged and turned into a null result, which
       * onPostExecute treats as a failure.
       */
      private Result<ForumStatistics> fetchStatistics() {
         Result result = null;

         try {
            // Connect the forum session first if it has no connection yet.
            if(ForumStatisticsFragment.this.forumModule.connection == null) {
               // Connects through the repository by id rather than through forumModule. The fetch
               // below runs whether or not this call changed forumModule.connection.
               ForumStatisticsFragment.this.appContext.forumRepository.connect(ForumStatisticsFragment.this.moduleId);
            }

            result = ForumStatisticsFragment.this.appContext.forumRepository.getStatistics(ForumStatisticsFragment.this.moduleId);
         } catch (Exception e) {
            ErrorLogger.log(e);
         }

         return result;
      }
   }

   /**
    * Hides the progress bar at the end of its fade-out, so the bar stays visible while the fade
    * plays.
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
           this.progressBar.setVisibility(View.GONE);
       }
   }
}
