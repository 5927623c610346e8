/*
 * Shows one event, received as JSON in the launching intent, with its details and reviews, and
 * takes the user from there to an order. onCreate parses the event and builds the list adapter;
 * each onResume attaches the adapter, fetches fresh details (and caches them through the DAO
 * session) and, for a signed-in user, reloads page one of the reviews, while scrolling appends
 * later pages counted by lastPage. Booking runs from the book button through a schedule picker for
 * non-routine events to a ticket picker bottom sheet, then prunes unordered tickets, creates an
 * order and opens the order screen. The review, detail and order requests need a location from
 * getLastBestLocation and, when there is none, re-post themselves on a Handler each second. The
 * SpiceManager is started in onStart and stopped in onStop.
 */
package id.co.bralerio.android.event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import id.co.bralerio.android.GAApplication;
import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.auth.AuthActivity;
import id.co.bralerio.android.daomodel.DaoSession;
import id.co.bralerio.android.daomodel.GAEvent;
import id.co.bralerio.android.data.CartReturn;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventType;
import id.co.bralerio.android.data.Rating;
import id.co.bralerio.android.data.RatingList;
import id.co.bralerio.android.data.Schedule;
import id.co.bralerio.android.data.ScheduleList;
import id.co.bralerio.android.data.TicketList;
import id.co.bralerio.android.data.Tickets;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAAddToWishlistRequest;
import id.co.bralerio.android.http.GACreateOrder;
import id.co.bralerio.android.http.GAEventDetailRequest;
import id.co.bralerio.android.http.GAReviewGetRequest;
import id.co.bralerio.android.http.GAScheduleRequest;
import id.co.bralerio.android.http.GATicketRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.order.OrderActivity;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ticket adapter's callback, receiving count changes in onTicketChanged, and as
 * the detail adapter's review callback, receiving sort changes in onSortChangeReview.
 */
public class EventActivity extends GABasicActivity implements
    TicketAdapter.Callback, EventDetailAdapter.ReviewCallback {

  /**
   * The same key reads the incoming event JSON and passes event.toString() on to OrderActivity.
   */
  public static final String ARG_EVENT = "event";

  /**
   * Bound to the lifecycle: started in onStart and stopped in onStop, so every request below is
   * executed between those two calls.
   */
  private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
  private GAGothamRoundedBoldTextView title;
  private ImageButton backButton;
  /**
   * The chosen schedule; null means none is chosen. The dismiss listeners of both pickers test it
   * to decide whether to open the next step or go back, and its id, or null, goes into the ticket
   * request.
   */
  private Schedule schedule;
  private Event event;
  private Rating review;
  private ListView listView;
  private EventDetailAdapter adapter;
  private GAEndlessScrollListener endlessScroll;
  private Button bookNowButton;
  /**
   * The list from the last ticket response. onTicketChanged writes counts into it,
   * getGenerateParticipant prunes it in place before the order, and the cancel and back paths of
   * the ticket sheet set it to null.
   */
  private TicketList tickets;
  private TicketAdapter ticketAdapter;
  private ScheduleAdapter scheduleAdapter;
  private List<Rating> reviews;
  private DialogPlus dialogSchedule;
  private DialogPlus dialogTicket;
  private LoginStorage storage;
  /**
   * Sort key sent with every review page request; onSortChangeReview replaces it.
   */
  private String sortType = "higher_rating";
  /**
   * Next review page to fetch. checkNewReviews resets it to 1 and each non-empty page adds one, so
   * after a refresh that returns page 1 a scroll asks for page 2.
   */
  private int lastPage = 1;

  /**
   * Set only when a schedule response has exactly one entry and not cleared after that. The ticket
   * sheet reads it so that closing tickets does not reopen a picker the user never saw.
   */
  private boolean singleSchedule;
  /**
   * One progress dialog shared by the schedule, ticket and order steps: onPickingSchedule builds a
   * new one each time, while onPickTicket reuses the current one.
   */
  private ProgressDialog dialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event);

    title = (GAGothamRoundedBoldTextView) findViewById(R.id.title);
    backButton = (ImageButton) findViewById(R.id.back_btn);
    listView = (ListView) findViewById(R.id.event_listView);
    bookNowButton = (Button) findViewById(R.id.book_now_button);

    // The views must be found first, because initData writes the event name into title.
    initData();
    initControl();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void initData() {
    // The fields have no initializer, so these guards give each a value before use.
    if (event == null) event = new Event();
    if (review == null) review = new Rating();
    if (reviews == null) reviews = new ArrayList<>();
    if (schedule == null) schedule = new Schedule();
    storage = new LoginStorage(this);

    Intent intent = getIntent();
    // Without the extra, or when its JSON fails to parse, adapter is left null and the title keeps
    // its layout text.
    if (intent.hasExtra(ARG_EVENT)) {
      String eventJson = intent.getStringExtra(ARG_EVENT);
      try {
        event.parse(new JSONObject(eventJson));
        // The reviews list instance is handed to the adapter, so both refer to the same list
        // object.
        adapter = new EventDetailAdapter(event, reviews, this, this);
        title.setText(event.getName());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private void initControl() {
    // The page number the listener passes in is not used; checkPreviousReview fetches lastPage
    // instead. The loading view is shown here and hidden again when a non-empty page arrives.
    endlessScroll = new GAEndlessScrollListener() {
      @Override public void onLoadMore(int page, int totalItemsCount) {
        adapter.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        checkPreviousReview();
      }
    };
    listView.setOnScrollListener(endlessScroll);

    bookNowButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Booking needs a signed-in user and a stock value equal to "in stock", ignoring case; any
        // other stock value only shows a sold-out toast.
        if (storage.isUserLogin()) {
          if (event.getStock().equalsIgnoreCase("in stock")) {
            onBookButtonPressed();
          } else {
            Toast.makeText(EventActivity.this, "Tiket sudah habis", Toast.LENGTH_LONG).show();
          }
        } else {
          Intent intent = new Intent(EventActivity.this, AuthActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          // onActivityResult adds nothing, but onResume runs on return and rebuilds storage, so
          // the new sign-in state is picked up there.
          startActivityForResult(intent, GAHelper.REQ_SIGN_IN);
        }
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  private void onBookButtonPressed() {
    // Routine events skip the schedule picker; the ticket request then sends whatever id the
    // schedule field holds.
    if (event.getEventType() == EventType.ROUTINE) {
      onPickTicket();
    } else {
      onPickingSchedule();
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
  }

  /**
   * Appends the page in lastPage for a signed-in user. Without a location, waitForLocation is
   * given the page number as it stands now and the append listener.
   */
  private void checkPreviousReview() {
    if (storage.isUserLogin()) {
      Location bestLocation = getLastBestLocation();
      if(bestLocation != null) {
        try {
          GAReviewGetRequest request = new GAReviewGetRequest(this, event.getId(), sortType, "asc", String.valueOf(lastPage), bestLocation);
          spcMgr.execute(request, onPreviousReviewListRequest());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }else {
        waitForLocation(lastPage, false);
      }
    }
  }

  /**
   * Unlike checkPreviousReview, this restarts from page 1 and uses the listener that replaces the
   * loaded reviews.
   */
  private void checkNewReviews() {
    if (storage.isUserLogin()) {
      lastPage = 1;
      Location bestLocation = getLastBestLocation();
      if(bestLocation != null) {
        try {
          GAReviewGetRequest request = new GAReviewGetRequest(this, event.getId(), sortType, "asc", String.valueOf(1), bestLocation);
          spcMgr.execute(request, onNewReviewListRequest());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }else {
        waitForLocation(1, true);
      }
    }
  }

  /**
   * A null exception is reported as no connection; any other goes to the shared API error handler.
   */
  private RequestListener<GAPaginationResult<RatingList>> onNewReviewListRequest() {
    return new RequestListener<GAPaginationResult<RatingList>>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
        if (spiceException != null) {
          GAHelper.handleAPIException(EventActivity.this, spiceException, null);
        } else {
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_no_connection));
        }
      }

      @Override public void onRequestSuccess(GAPaginationResult<RatingList> ratingListDataPage) {
        // Reviews are cleared before the page is checked, so an empty or missing page leaves the
        // list empty.
        adapter.clearReviews();
        if (ratingListDataPage != null && ratingListDataPage.item != null && ratingListDataPage.item.getList() != null
            && !ratingListDataPage.item.getList().isEmpty() && adapter != null) {
          adapter.setVisibility(View.GONE);
          adapter.addReviews(ratingListDataPage.item.getList(), true);
          // Page 1 has just been loaded, so lastPage moves to 2 for the next scroll.
          lastPage++;
        }
        adapter.notifyDataSetChanged();
      }
    };
  }

  /**
   * Re-posts itself on the current thread's looper every 1000 ms until getLastBestLocation returns
   * a value or the screen is finishing. A retry that still has no location keeps the page and
   * listener it was asked for.
   */
  private void waitForLocation(final int page, final boolean isLatest) {
    GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) return;
        try {
          Location bestLocation = getLastBestLocation();
          if(bestLocation != null) {
            GAReviewGetRequest request = null;
            try {
              request = new GAReviewGetRequest(EventActivity.this, event.getId(), sortType, "asc", String.valueOf(page), bestLocation);
            } catch (Exception e) {
              e.printStackTrace();
            }
            // isLatest picks the listener that replaces the list over the one that appends to it.
            if(isLatest) spcMgr.execute(request, onNewReviewListRequest());
            else spcMgr.execute(request, onPreviousReviewListRequest());
          } else {
            waitForLocation(page, isLatest);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 1000);
  }

  @Override protected void onStart() {
    super.onStart();
    // onStart runs before onResume, so the manager is already started when onResume sends its
    // requests.
    spcMgr.start(this);
  }

  @Override public void onConnected(@Nullable Bundle bundle) {
    super.onConnected(bundle);
  }

  @Override protected void onResume() {
    super.onResume();
    if (event == null) event = new Event();
    if(reviews == null) reviews = new ArrayList<>();
    // Runs on every resume, so details are fetched again each time the screen returns to the
    // front.
    listView.setAdapter(adapter);
    checkNewDetails();
    // Rebuilt here so that a sign-in made on the auth screen counts when the user comes back.
    storage = new LoginStorage(this);

    if (storage.isUserLogin()) {
      // With the user signed in, the adapter refreshes its login storage and the reviews reload
      // from page 1.
      adapter.setNewStorage();
      adapter.notifyDataSetChanged();
      checkNewReviews();
    }
  }

  //region Request
  public void onAddWishlist(Event event) {
    Location bestLocation = getLastBestLocation();
    if(bestLocation != null) {
      try {
        // Sends the wishlist flag as the description row has just set it, e.g. "true" to add the
        // event.
        GAAddToWishlistRequest request =
            new GAAddToWishlistRequest(this, event.getId(), String.valueOf(event.isMyWishlist()),
                bestLocation);
        spcMgr.execute(request, onAddToWishlistRequest());
      } catch (Exception e) {
        e.printStackTrace();
      }
      DaoSession daoSession = ((GAApplication) getApplication()).getDaoSession();

      List<GAEvent> gRaws = null;
      int clientVersion = 0;

      if (clientVersion == 0) {
        gRaws = new ArrayList<>();
      }

      // The list holds this single event copy; insertOrReplaceInTx replaces a stored row with the
      // same key.
      GAEvent gaEvent = new GAEvent();
      if (event != null) {
        // Copied with the event's own location, while the detail path copies with
        // lastBestLocation.
        event.copyTo(gaEvent, daoSession, event.getLocation());
        gRaws.add(gaEvent);

        daoSession.getGAEventDao().insertOrReplaceInTx(gRaws);
      }
    }

  }

  public void onPickingSchedule() {
    // The dialog is shown first and given its message and non-cancelable state right after.
    dialog = new ProgressDialog(this);
    dialog.show();
    dialog.setMessage(getString(R.string.loading_goo));
    dialog.setCancelable(false);

    // Here the location may be null and is passed on as it is, with no retry.
    Location bestLocation = getLastBestLocation();
    try {
      GAScheduleRequest request = new GAScheduleRequest(this, event.getId(), bestLocation);
      spcMgr.execute(request, onScheduleRequest());
    } catch (Exception e) {
      // No request went out (e.g. no location yet), so the dialog goes and the reason shows.
      e.printStackTrace();
      dialog.cancel();
      GAHelper.handleAPIException(this, e, null);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // The toolbar home button takes the same path as the back key, including its transition.
      case android.R.id.home:
        onBackPressed();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  private RequestListener<ScheduleList> onScheduleRequest() {
    return new RequestListener<ScheduleList>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
        // The dialog is cancelled before any outcome is reported, so the loading state never stays
        // on screen.
        if (dialog != null) dialog.cancel();
        if (spiceException != null) {
          GAHelper.handleAPIException(EventActivity.this, spiceException, null);
        } else {
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_no_connection));
        }
      }

      @Override public void onRequestSuccess(ScheduleList scheduleList) {
        if (dialog != null) dialog.cancel();
        if (scheduleList != null && scheduleList.getList() != null && !scheduleList.getList()
            .isEmpty()) {

          // With exactly one schedule, the picker dialog is skipped and that schedule is taken
          // directly. singleSchedule is set so that closing the ticket picker does not reopen the
          // schedule picker.
          if(scheduleList.getList().size() == 1) {
            singleSchedule = true;
            // The adapter is filled and index 0 selected to match the chosen schedule, but no
            // picker is shown; the ticket step starts at once.
            scheduleAdapter = new ScheduleAdapter(EventActivity.this);
            ViewHolder scheduleHolder = new ViewHolder(R.layout.view_schedule_picker);
            scheduleAdapter.addSchedules(scheduleList.getList());

            scheduleAdapter.setSelected(0);
            scheduleAdapter.notifyDataSetChanged();

            schedule = scheduleList.getList().get(0);
            if(schedule != null) {
              onPickTicket();
            }

          } else {
            dialog.cancel();
            scheduleAdapter = new ScheduleAdapter(EventActivity.this);
            ViewHolder scheduleHolder = new ViewHolder(R.layout.view_schedule_picker);
            scheduleAdapter.addSchedules(scheduleList.getList());

            // A plain dismissal moves on to tickets when a schedule is set. Cancel and back press
            // clear schedule, so that if a dismissal follows, onDismiss finds null and stops
            // there.
            dialogSchedule = DialogPlus.newDialog(EventActivity.this)
                .setContentHolder(scheduleHolder)
                .setContentHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet))
                .setOnItemClickListener(new OnItemClickListener() {
                  @Override public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                  }
                }).setOnDismissListener(new OnDismissListener() {
                  @Override public void onDismiss(DialogPlus dialog) {
                    if(schedule!=null) {
                      onPickTicket();
                    }
                  }
                }).setOnCancelListener(new OnCancelListener() {
                  @Override public void onCancel(DialogPlus dialog) {
                    schedule = null;
                  }
                }).setOnBackPressListener(new OnBackPressListener() {
                  @Override public void onBackPressed(DialogPlus dialogPlus) {
                    schedule = null;
                  }
                }).setExpanded(false).create();

            ListView listSchedule =
                (ListView) dialogSchedule.getHolderView().findViewById(R.id.schedule_listView);
            listSchedule.setAdapter(scheduleAdapter);
            // setOnItemClickListener replaces any earlier listener, so when singleSchedule is
            // false the second listener below is the one in effect.
            listSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                schedule = (Schedule) scheduleAdapter.getItem(position);

                scheduleAdapter.setSelected(position);
                scheduleAdapter.notifyDataSetChanged();
              }
            });
            // singleSchedule may still be true from an earlier single-schedule response; the first
            // row is then preselected and the first listener stays.
            if(singleSchedule) {
              schedule = (Schedule) listSchedule.getAdapter().getItem(0);
              scheduleAdapter.setSelected(0);
              scheduleAdapter.notifyDataSetChanged();
            } else {
              listSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                  schedule = (Schedule) parent.getItemAtPosition(position);

                  scheduleAdapter.setSelected(position);
                  scheduleAdapter.notifyDataSetChanged();
                }
              });
            }
            final Button nextButton = (Button) dialogSchedule.findViewById(R.id.next_btn);
            Button cancelButton = (Button) dialogSchedule.findViewById(R.id.cancel_btn);
            nextButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                // Next needs a schedule whose id is not null; dismissing the sheet then triggers
                // onDismiss, which opens the ticket picker.
                if(schedule == null) {
                  Toast.makeText(EventActivity.this, "Please select schedule first", Toast.LENGTH_LONG).show();
                } else {
                  if (schedule.getId() != null) {
                    if (dialogSchedule.isShowing()) {
                      dialogSchedule.dismiss();
                    }
                  } else {
                    Toast.makeText(EventActivity.this, "Please select schedule first", Toast.LENGTH_LONG).show();
                  }
                }
              }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
              @Override public void onClick(View v) {
                // Cleared before dismissing, so the dismiss listener does not go on to tickets.
                schedule = null;
                if (dialogSchedule.isShowing()) {
                  dialogSchedule.dismiss();
                }
              }
            });
            dialogSchedule.show();
          }
        } else {
          // An empty or missing list only shows the empty-schedule message; no picker opens.
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_schedule_empty));
        }
      }
    };
  }

  public void onPickTicket() {
    // Reuses the dialog from onPickingSchedule when there is one, so the schedule and ticket steps
    // share a single progress dialog.
    if(dialog == null) {
      dialog = new ProgressDialog(this);
    }
    dialog.show();
    dialog.setMessage(getString(R.string.loading_goo));
    dialog.setCancelable(false);

    Location bestLocation = getLastBestLocation();
    try {
      GATicketRequest request =
          new GATicketRequest(this, event.getId(), schedule != null ? schedule.getId() : null,
              bestLocation);
      spcMgr.execute(request, onTicketRequest());
    } catch (Exception e) {
      // No request went out (e.g. no location yet), so the dialog goes and the reason shows.
      e.printStackTrace();
      dialog.cancel();
      GAHelper.handleAPIException(this, e, null);
    }
  }

  private RequestListener<TicketList> onTicketRequest() {
    return new RequestListener<TicketList>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
        // dialog is non-null here because onPickTicket creates or reuses it before sending the
        // request.
        dialog.cancel();
        if (spiceException != null) {
          GAHelper.handleAPIException(EventActivity.this, spiceException, null);
        } else {
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_no_connection));
        }
      }

      @Override public void onRequestSuccess(TicketList ticketList) {
        dialog.cancel();
        // Stored even when null or empty, before the check below.
        tickets = ticketList;
        if (ticketList != null && ticketList.getList() != null && !ticketList.getList().isEmpty()) {
          // The activity is passed as callback, so each count change made in a ticket row arrives
          // in onTicketChanged.
          ticketAdapter = new TicketAdapter(EventActivity.this, EventActivity.this);
          ViewHolder ticketHolder = new ViewHolder(R.layout.view_ticket_picker);
          ticketAdapter.addTickets(ticketList.getList());

          dialogTicket = DialogPlus.newDialog(EventActivity.this)
              .setContentHolder(ticketHolder)
              .setContentHeight(getResources().getDimensionPixelSize(R.dimen.bottom_sheet))
              .setOnItemClickListener(new OnItemClickListener() {
                @Override public void onItemClick(DialogPlus dialogTicket, Object item, View view, int position) {
                }
              }).setOnDismissListener(new OnDismissListener() {
                @Override public void onDismiss(DialogPlus dialog) {
                  // When the sheet closes with no schedule for a seasonal event, the schedule
                  // picker opens again, so backing out of tickets returns to choosing a schedule.
                  // The done path keeps schedule, so it does not come here.
                  if(schedule == null && event.getEventType() == EventType.SEASONAL && !singleSchedule) {
                    onPickingSchedule();
                  }
                }
              }).setOnCancelListener(new OnCancelListener() {
                @Override public void onCancel(DialogPlus dialog) {
                  // Clearing schedule first makes the dismissal below fall into the reopen check
                  // above.
                  tickets = null;
                  schedule = null;
                  dialogTicket.dismiss();
                }
              }).setOnBackPressListener(new OnBackPressListener() {
                @Override public void onBackPressed(DialogPlus dialogPlus) {
                  tickets = null;
                  schedule = null;
                  dialogTicket.dismiss();
                }
              }).setExpanded(false).create();
          ListView listTicket =
              (ListView) dialogTicket.getHolderView().findViewById(R.id.ticket_listView);
          listTicket.setAdapter(ticketAdapter);
          listTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
          });

          Button doneButton = (Button) dialogTicket.findViewById(R.id.done_btn);
          Button backButton = (Button) dialogTicket.findViewById(R.id.back_btn);

          doneButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              // At least one ticket must have a count of 1 or more before the order goes out.
              if (!checkOrderedTicket()) {
                Toast.makeText(EventActivity.this, "You must at least order 1 ticket", Toast.LENGTH_LONG).show();
              } else {
                dialogTicket.dismiss();
                // Shows the same progress dialog again while the order is created.
                dialog.show();
                // Must run before onCreateCart: it drops unordered tickets and builds the
                // participants that onCreateCart counts.
                getGenerateParticipant();
                onCreateCart(tickets);
              }
            }
          });

          backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              tickets = null;
              schedule = null;
              dialogTicket.dismiss();
            }
          });
          dialogTicket.show();
        } else {
          GAHelper.handleErrorMessage(EventActivity.this, getResources().getString(R.string.warn_ticket_empty));
        }
      }
    };
  }

  /**
   * Walks backwards so a removal does not shift rows not yet visited. For counts [0, 2, 0], index
   * 2 and then index 0 go, leaving the one ticket with 2. The list is changed in place, and it is
   * the same list later sent to OrderActivity.
   */
  private void getGenerateParticipant() {
    for (int i=tickets.getList().size()-1; i>=0; i--) {
      if (tickets.getList().get(i).getOrderedTicket() == 0) {
        tickets.getList().remove(i);
      }
    }

    for (int i=0; i<tickets.getList().size(); i++) {
      tickets.getList().get(i).generateParticipants();
    }
  }
  //endregion

  //region Request
  private RequestListener<Boolean> onAddToWishlistRequest() {
    // Both outcomes are ignored; onAddWishlist has already written the local copy.
    return new RequestListener<Boolean>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
      }

      @Override public void onRequestSuccess(Boolean result) {
      }
    };
  }
  //endregion

  @Override protected void onStop() {
    super.onStop();
    // Stops only a manager that was started.
    if (spcMgr.isStarted()) spcMgr.shouldStop();
  }

  /**
   * Finds the row with the same id, sets the count on the ticket passed in and stores that object
   * at the row's index. Only the first match changes, and an unknown id changes nothing.
   */
  @Override public void onTicketChanged(Tickets ticket, int count) {
    for (int i = 0; i < tickets.getList().size(); i++) {
      if (tickets.getList().get(i).getId().equals(ticket.getId())) {
        ticket.setOrderedTicket(count);
        tickets.getList().set(i, ticket);
        break;
      }
    }
  }

  /**
   * Returns true at the first ticket with a count of 1 or more; an empty list gives false.
   */
  public boolean checkOrderedTicket() {
    boolean result = false;
    for (int i = 0; i < tickets.getList().size(); i++) {
      if (tickets.getList().get(i).getOrderedTicket() >= 1) {
        result = true;
        break;
      }
    }
    return result;
  }

  @Override public void onSortChangeReview(String sortBy, String sort) {
    // Stored for later page requests only; the loaded reviews are sorted locally by the adapter
    // and no request is sent here.
    sortType = sortBy;
    adapter.sortReviews(sortBy, sort);
    adapter.notifyDataSetChanged();

  }

  //region Request
  private RequestListener<GAPaginationResult<RatingList>> onPreviousReviewListRequest() {
    return new RequestListener<GAPaginationResult<RatingList>>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
        if (spiceException != null) {
          GAHelper.handleAPIException(EventActivity.this, spiceException, null);
        } else {
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_no_connection));
        }
      }

      @Override public void onRequestSuccess(GAPaginationResult<RatingList> ratingListDataPage) {
        if (ratingListDataPage != null && ratingListDataPage.item != null && ratingListDataPage.item.getList() != null
            && !ratingListDataPage.item.getList().isEmpty() && adapter != null) {
          adapter.setVisibility(View.GONE);
          adapter.addReviews(ratingListDataPage.item.getList(), false);
          adapter.notifyDataSetChanged();
          lastPage++;
        }
      }
    };
  }
  //endregion

  private void waitForLocationChangeSortReview(final String sortBy) {
    GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) return;
        try {
          Location bestLocation = getLastBestLocation();
          if(bestLocation != null) {
            try {
              GAReviewGetRequest request = new GAReviewGetRequest(EventActivity.this, event.getId(), sortBy, "asc", String.valueOf(1), bestLocation);
              spcMgr.execute(request, onNewReviewListRequest());
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            waitForLocationChangeSortReview(sortBy);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 1000);
  }

  //region Request
  private void onCreateCart(TicketList ticketList) {
    List<String> ticketIds = new ArrayList<>();
    for (int i=0; i<ticketList.getList().size(); i++) {
      for (int j = 0; j < ticketList.getList().get(i).getParticipants().size(); j++) {
        ticketIds.add(ticketList.getList().get(i).getId());
      }
    }

    Location bestLocation = getLastBestLocation();
    if(bestLocation != null) {
      try {
        GACreateOrder request = new GACreateOrder(this, ticketIds, bestLocation);
        spcMgr.execute(request, onCreateCartRequest());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no location yet, the order is retried each second with the same ticket ids, until
      // the user cancels the progress dialog.
      dialog.setCancelable(true);
      waitForLocationCreateOrder(ticketIds);
    }
  }

  /**
   * Any failure dismisses the progress dialog before the error is shown.
   */
  private RequestListener<CartReturn> onCreateCartRequest() {
    return new RequestListener<CartReturn>() {
      @Override public void onRequestFailure(SpiceException spiceException) {
        dialog.dismiss();
        if (spiceException != null) {
          GAHelper.handleAPIException(EventActivity.this, spiceException, null);
        } else {
          GAHelper.handleErrorMessage(EventActivity.this,
              getResources().getString(R.string.warn_no_connection));
        }
      }

      @Override public void onRequestSuccess(CartReturn cartReturn) {
        dialog.dismiss();
        Intent intent = new Intent(EventActivity.this, OrderActivity.class);
        // Event, schedule, pruned tickets and cart result all travel as strings; schedule is added
        // only when one is set.
        intent.putExtra(EventActivity.ARG_EVENT, event.toString());
        if(schedule != null) {
          intent.putExtra("schedule", schedule.toString());
        }
        try {
          intent.putExtra("ticket", tickets.toJSONArray().toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
        intent.putExtra("cart_return", cartReturn.toString());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
      }
    };
  }
  //endregion

  private void waitForLocationCreateOrder(final List<String> ticketIds) {
    GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // Besides finishing, the chain also stops once the progress dialog is no longer showing.
        if (isFinishing() || !dialog.isShowing()) return;
        try {
          Location bestLocation = getLastBestLocation();
          if(bestLocation != null) {
            try {
              GACreateOrder request = new GACreateOrder(EventActivity.this, ticketIds, bestLocation);
              spcMgr.execute(request, onCreateCartRequest());
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else {
            waitForLocationCreateOrder(ticketIds);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 1000);
  }

  //region Request
  private void checkNewDetails() {
    Location bestLocation = getLastBestLocation();
    if(bestLocation != null) {
      try {
        GAEventDetailRequest request = new GAEventDetailRequest(this, event.getId(), bestLocation);
        spcMgr.execute(request, onNewDetailsEventRequest());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      waitForLocationEventDetails();
    }
  }

  private RequestListener<Event> onNewDetailsEventRequest() {
    return new RequestListener<Event>() {
      // Failures are ignored, so the event parsed from the intent stays on screen.
      @Override public void onRequestFailure(SpiceException spiceException) {

      }

      @Override public void onRequestSuccess(Event eventResult) {
        if(eventResult != null) {
          // Replaces the event field, so later bookings, wishlist calls and the order screen use
          // the fetched event.
          event = eventResult;
          title.setText(event.getName());

          if (adapter != null) {
            adapter.setEvent(event);
            adapter.notifyDataSetChanged();
          }

          DaoSession daoSession = ((GAApplication) getApplication()).getDaoSession();

          List<GAEvent> gRaws = null;
          int clientVersion = 0;

          if (eventResult != null) {
            try {
              if (clientVersion == 0) {
                gRaws = new ArrayList<>();
              }
              GAEvent gaEvent = new GAEvent();
              // Copied with lastBestLocation rather than the event's own location.
              eventResult.copyTo(gaEvent, daoSession, lastBestLocation);
              gRaws.add(gaEvent);

              // Inside the try block, so a failure while storing is only logged and the refreshed
              // screen stays as it is.
              if (gRaws != null && gRaws.size() > 0) daoSession.getGAEventDao().insertOrReplaceInTx(gRaws);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    };
  }
  //endregion

  private void waitForLocationEventDetails() {
    // Unlike the other retry chains this one logs nothing; it stops only when a location arrives
    // or the screen is finishing.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isFinishing()) return;
        try {
          Location bestLocation = getLastBestLocation();
          if(bestLocation != null) {
            GAEventDetailRequest request = null;
            try {
              request = new GAEventDetailRequest(EventActivity.this, event.getId(), bestLocation);
            } catch (Exception e) {
              e.printStackTrace();
            }
            spcMgr.execute(request, onNewDetailsEventRequest());
          } else {
            waitForLocationEventDetails();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 1000);
  }
}
