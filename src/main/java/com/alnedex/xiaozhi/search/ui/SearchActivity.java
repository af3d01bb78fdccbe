/*
 * Runs a news search screen. A typed query, or a tapped history entry, is sent to
 * NewsApi.searchNews. Results are paged into newsList, which the SearchListAdapter displays in an
 * IRecyclerView. Three display states switch between the saved-history list, a loading view and
 * the results. Each request is tagged with its start time, and a reply is dropped unless its tag
 * still matches the latest request, so returning to history makes any reply still in flight a
 * no-op. The query history, the result list and the keyboard state are saved across recreation and
 * pause, while EventEye observers keep shown items in step with changes made on other screens.
 */
package com.alnedex.xiaozhi.search.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.datasdk.DataReporter;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNews;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailParagraph;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.BaseFragmentActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.main.ui.ItemDividerDecoration;
import com.alnedex.xiaozhi.offline.OfflineUtils;
import com.alnedex.xiaozhi.widget.listview.IListViewFooter;
import com.alnedex.xiaozhi.widget.listview.IListViewHeader;
import com.alnedex.xiaozhi.widget.listview.LoadingCallbacks;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;
import com.alnedex.xiaozhi.widget.swipeback.SlidingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity
  extends BaseFragmentActivity
  implements LoadingCallbacks.StateListener
{
  public static String TAG = "SearchActivity";
  /**
   * Saved keyboard states; keyboardStatus starts at -1, meaning nothing has been measured or
   * restored yet.
   */
  private static int KEYBOARD_OPEN = 1;
  private static int KEYBOARD_CLOSED = 2;
  private final int SEARCH_LINK_TYPE = 12671;
  /**
   * Upper bound enforced by addHistory, which drops the oldest entries beyond five.
   */
  private final int MAX_HISTORY_SIZE = 5;
  private final int SEARCH_DISPLAY = 7;
  private final int SEARCH_CONTENT_TYPE = 3;
  /**
   * Values for state, as read by switchState: history list shown, loading, results shown.
   */
  private final int STATE_HISTORY = 1;
  private final int STATE_LOADING = 2;
  private final int STATE_RESULT = 3;
  private com.alnedex.xiaozhi.search.adapter.SearchListAdapter adapter;
  /**
   * Shared key for the EventEye registrations, the scenario filter in negative feedback, and the
   * list-exit report.
   */
  private String channelId = "0x010722";
  private View searchPanel;
  private View backButton;
  private EditText searchEdit;
  private IRecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private LinearLayout historyLayout;
  private View listContainer;
  private ArrayList<FlowNewsinfo> newsList;
  private ArrayList<String> history;
  private MainHandler handler = new MainHandler();
  /**
   * Two reused task objects, one per request kind; each reply fills one in before it is handed to
   * recyclerView.finishLoading.
   */
  private SearchResultTask refreshTask = new SearchResultTask();
  private SearchResultTask loadMoreTask = new SearchResultTask();
  /**
   * Page number sent with every request; SearchResultTask raises it only after a non-empty batch
   * arrives.
   */
  private int state = 1;
  private int page = 1;
  private String searchWord;
  /**
   * Start times of the latest refresh and load-more requests; each callback compares its id
   * against these, and -1 makes every pending reply stale.
   */
  private long requestTime;
  private long loadMoreRequestTime;
  /**
   * Cursor string copied from each reply's search_time and sent back with the next request; a new
   * search resets it to empty.
   */
  private String searchTime = "";
  /**
   * True between onCreate with saved state and the end of the first onResume; it makes
   * applyAdapter reapply the saved state and makes hideKeyboard use its delayed path.
   */
  private boolean restoredFromState = false;
  private int keyboardStatus = -1;
  private Runnable showKeyboardTask;
  private Runnable hideKeyboardTask;
  /**
   * Set while showKeyboardTask is queued, so updateKeyboardStatus does not measure a keyboard that
   * has not opened yet.
   */
  private boolean keyboardShowPending = false;
  private EventEye.IObserver flowNewsObserver;
  private EventEye.IObserver negativeFeedbackObserver;
  private EventEye.IObserver labelSwitchObserver;
  private int retCode;
  private IRecyclerView.VisibilityChangedListener visibilityListener;
  
  public SearchActivity()
  {
    // Opens the soft keyboard on searchEdit and clears the pending flag; showKeyboard posts it
    // after a delay.
    this.showKeyboardTask = new Runnable()
    {
      @Override
      public void run()
      {
        InputMethodManager imm = (InputMethodManager)SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.showSoftInput(SearchActivity.this.searchEdit, 0);
        }
        SearchActivity.this.keyboardShowPending = false;
      }
    };
    // Hides the soft keyboard through searchEdit's window token; it does nothing before initViews
    // has set searchEdit.
    this.hideKeyboardTask = new Runnable()
    {
      @Override
      public void run()
      {
        if (SearchActivity.this.searchEdit != null)
        {
          InputMethodManager imm = (InputMethodManager)SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          if (imm != null) {
            imm.hideSoftInputFromWindow(SearchActivity.this.searchEdit.getWindowToken(), 0);
          }
        }
      }
    };
    // Applies an item update broadcast from another screen to the matching search result. retCode
    // records the outcome for the log only: -1 for a bad position, -2 for missing info, -3 when
    // the list is too short, -5 when no match is found, -4 when nothing changed, 0 when the item
    // was updated, and -100 when the event is for another class.
    this.flowNewsObserver = new EventEye.IObserver()
    {
      @Override
      public void onUpdate(EventEye.CustomObservable sender, Bundle val)
      {
        if (val != null)
        {
          int retCode = -100;
          String extraClass = val.getString("extra_class");
          // Only events tagged with this activity's TAG are handled; all others keep retCode -100.
          if (SearchActivity.TAG.equals(extraClass))
          {
            int position = val.getInt("extra_position", -1);
            FlowNewsinfo newsinfo = (FlowNewsinfo)val.getParcelable("extra_info");
            if (position <= -1) {
              retCode = -1;
            } else if (newsinfo == null) {
              retCode = -2;
            } else if ((SearchActivity.this.newsList == null) || (SearchActivity.this.newsList.size() <= position)) {
              retCode = -3;
            } else {
              boolean needRefresh = false;
              FlowNewsinfo oldNews = (FlowNewsinfo)SearchActivity.this.newsList.get(position);
              // When the item at the given position no longer has the same newsId, the whole list
              // is scanned for a newsId or contentId match. Null entries are removed from the list
              // and the adapter along the way, and i-- rechecks the index that the removal shifted
              // down.
              if ((oldNews == null) || (oldNews.newsId != newsinfo.newsId)) {
                for (int i = 0; i < SearchActivity.this.newsList.size(); i++)
                {
                  FlowNewsinfo search_info = (FlowNewsinfo)SearchActivity.this.newsList.get(i);
                  if (search_info == null)
                  {
                    SearchActivity.this.newsList.remove(i);
                    SearchActivity.this.adapter.removeItemAt(SearchActivity.this.recyclerView, i);
                    i--;
                  }
                  else if ((search_info.newsId == newsinfo.newsId) || (newsinfo.contentId.equals(search_info.contentId)))
                  {
                    needRefresh = true;
                    position = i;
                    oldNews = search_info;
                    break;
                  }
                }
              } else {
                needRefresh = true;
              }
              if (!needRefresh) {
                retCode = -5;
              } else {
                int ifRead = newsinfo.ifRead;
                int commentCount = newsinfo.commentCount;
                // The stored click count is never lower than the comment count; for example, 12
                // comments and 9 clicks store 12.
                int clickCount = newsinfo.commentCount > newsinfo.clickCount ? newsinfo.commentCount : newsinfo.clickCount;
                boolean hasChanged = (oldNews.ifRead != ifRead) || (oldNews.commentCount != commentCount) || (oldNews.clickCount != clickCount);
                if (hasChanged)
                {
                  oldNews.ifRead = ifRead;
                  oldNews.commentCount = commentCount;
                  oldNews.clickCount = clickCount;
                }
                oldNews.subscriptionStatus = newsinfo.subscriptionStatus;
                // For pushed items, media missing from the list entry is filled from the detail
                // info. The video comes from the first paragraph that has one; images are copied
                // only while the old list is empty.
                if ((oldNews.isPush) && (newsinfo.newsDetailInfo != null))
                {
                  boolean needVideo = (oldNews.display == 4096) || ("0x01010b".equalsIgnoreCase(SearchActivity.this.channelId));
                  if (((needVideo) && (oldNews.video == null)) || ((!needVideo) && (oldNews.display == 2) && ((oldNews.listImages == null) || (oldNews.listImages.size() == 0))))
                  {
                    if (needVideo) {
                      if (newsinfo.newsDetailInfo.paragraphs != null) {
                        for (NewsDetailParagraph paragraph : newsinfo.newsDetailInfo.paragraphs) {
                          if (paragraph.video != null)
                          {
                            hasChanged = true;
                            oldNews.video = paragraph.video;
                            break;
                          }
                        }
                      }
                    }
                    if (((oldNews.listImages == null) || (oldNews.listImages.size() == 0)) && (newsinfo.listImages.size() > 0))
                    {
                      hasChanged = true;
                      oldNews.listImages = newsinfo.listImages;
                    }
                  }
                }
                // rebindVisibleItem is tried first; changeItemAt is the fallback when it returns
                // false.
                if (hasChanged) {
                  if (!SearchActivity.this.adapter.rebindVisibleItem(SearchActivity.this.recyclerView, position)) {
                    SearchActivity.this.adapter.changeItemAt(SearchActivity.this.recyclerView, position);
                  }
                  retCode = 0;
                } else {
                  retCode = -4;
                }
              }
            }
          }
          SearchActivity.this.log.v(String.format("onFlowNewsChangedListener Channel %s retCode %d", new Object[] { SearchActivity.TAG, Integer.valueOf(retCode) }));
        }
      }
    };
    // Removes an item the user gave negative feedback on, but only when the item's scenario equals
    // this channelId. Items are matched by newsId, and only the first match is removed.
    this.negativeFeedbackObserver = new EventEye.IObserver()
    {
      @Override
      public void onUpdate(EventEye.CustomObservable sender, Bundle val)
      {
        int retCode = 0;
        int removeIndex = -1;
        FlowNewsinfo info = (FlowNewsinfo)val.getParcelable("data");
        if ((info == null) || (SearchActivity.this.channelId == null) || (!SearchActivity.this.channelId.equals(info.scenario)))
        {
          retCode = -100;
        }
        else
        {
          for (int i = 0; i < SearchActivity.this.newsList.size(); i++) {
            if (((FlowNewsinfo)SearchActivity.this.newsList.get(i)).newsId == info.newsId)
            {
              removeIndex = i;
              break;
            }
          }
          if (removeIndex >= 0)
          {
            FlowNewsinfo remove = (FlowNewsinfo)SearchActivity.this.newsList.remove(removeIndex);
            if (remove != null) {
              SearchActivity.this.adapter.removeItemAt(SearchActivity.this.recyclerView, removeIndex);
            } else {
              retCode = -2;
            }
            // A load-more is posted when the removed item was the last one, or when fewer than six
            // items remain. For example, removing index 5 from six items leaves a size of 5, which
            // equals the index, so more results are requested.
            if ((removeIndex == SearchActivity.this.newsList.size()) || (SearchActivity.this.newsList.size() < 6)) {
              SearchActivity.this.handler.post(new Runnable()
              {
                @Override
                public void run()
                {
                  SearchActivity.this.recyclerView.triggerLoadMore();
                }
              });
            }
          }
          else
          {
            retCode = -1;
          }
        }
        Log.v(SearchActivity.TAG, "onNegativeFeedBackListener delete retCode " + retCode + " removeIndex " + removeIndex);
      }
    };
    this.labelSwitchObserver = new EventEye.IObserver()
    {
      @Override
      public void onUpdate(EventEye.CustomObservable sender, Bundle val)
      {
        if (SearchActivity.this.adapter != null) {
          SearchActivity.this.adapter.notifyDataSetChanged();
        }
      }
    };
    // Times how long the result list stays visible and reports each visible span through
    // DataReporter when it ends.
    this.visibilityListener = new IRecyclerView.VisibilityChangedListener()
    {
      private int lastVisibility = 4;
      private long wallStartMillis;
      private long nanoStart;
      private long nanoEnd;
      
      @Override
      public void onVisibilityChanged(int visibility)
      {
        // GONE (8) is folded into INVISIBLE (4), so only changes between visible and not visible
        // start or end a span.
        if (visibility == 8) {
          visibility = 4;
        }
        if (visibility != this.lastVisibility)
        {
          if (visibility == 0)
          {
            this.wallStartMillis = System.currentTimeMillis();
            this.nanoStart = System.nanoTime();
          }
          else
          {
            this.nanoEnd = System.nanoTime();
            // The wall-clock start plus the nano start and end go out with the view_mode
            // parameters from applyTheme; all timestamps are then zeroed for the next span.
            DataReporter.reportListExitTimed(SearchActivity.this.channelId, this.wallStartMillis, this.nanoStart, this.nanoEnd, SearchActivity.this.applyTheme());
            this.wallStartMillis = 0L;
            this.nanoStart = (this.nanoEnd = 0L);
          }
          this.lastVisibility = visibility;
        }
      }
    };
  }
  
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    // restoreState must run first because it builds the adapter and layoutManager. initListeners
    // reads layoutManager, and applyAdapter attaches the adapter and may reapply the saved state.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search);
    restoreState(savedInstanceState);
    initViews();
    initListeners();
    applyAdapter();
    final SlidingLayout mSlidingLayout = new SlidingLayout(this);
    // Hides the keyboard once per swipe-back gesture, as soon as the page is dragged more than a
    // third of the way; selecting a page re-arms it.
    mSlidingLayout.setOnPageChangeListener(new SlidingView.OnPageChangeListener()
    {
      boolean triggered = false;
      
      @Override
      public void onPageSelected(int position)
      {
        this.triggered = false;
      }
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        if ((positionOffset > 0.33D) && (!this.triggered))
        {
          this.triggered = true;
          SearchActivity.this.hideKeyboard(SearchActivity.this);
        }
      }
    });
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // The keyboard is restored before restoredFromState is cleared, so a saved-closed status still
    // takes hideKeyboard's delayed path on this first resume.
    restoreKeyboardState();
    // Opens a new visibility span if the list is visible; this is the counterpart of the forced 8
    // in onPause.
    this.visibilityListener.onVisibilityChanged(this.recyclerView.getVisibility());
    this.restoredFromState = false;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // History is written to preferences only here, so additions, deletions and a clear are all
    // stored on the next pause.
    persistHistory();
    // Records whether the keyboard was open, for restoreKeyboardState, and then hides it.
    updateKeyboardStatus();
    this.visibilityListener.onVisibilityChanged(8);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.recyclerView != null)
    {
      this.recyclerView.setPullCallBackListener(null);
      this.recyclerView.release();
    }
    // Unregisters the three observers under the same action names and channelId used in
    // initListeners.
    EventEye.unRegisterrObserver("ACTION_ON_FLOWNEWS_CHANGED", this.channelId, this.flowNewsObserver);
    EventEye.unRegisterrObserver("ACTION_ON_NEGATIVE_FEEDBACK", this.channelId, this.negativeFeedbackObserver);
    EventEye.unRegisterrObserver("ACTION_ON_LABELSWITCH_CHANGED", this.channelId, this.labelSwitchObserver);
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The keys written here must match those read in restoreState.
    outState.putInt("state", this.state);
    outState.putParcelableArrayList("mListData", this.newsList);
    outState.putStringArrayList("history", this.history);
    outState.putString("search_word", this.searchWord);
    outState.putString("search_time", this.searchTime);
    outState.putInt("page", this.page);
    outState.putInt("retCode", this.retCode);
    outState.putInt("key_board_status", this.keyboardStatus);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A back press while results or loading are shown returns to the history list and is consumed.
    // A back press in history, or a repeated key event, falls through to the default handling.
    boolean bool3 = true;
    boolean bool2 = true;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      if ((event.getRepeatCount() == 0) && (this.state != STATE_HISTORY)) {
        switchState(STATE_HISTORY, -1);
      } else {
        bool2 = super.onKeyDown(keyCode, event);
      }
      bool3 = bool2;
    }
    else
    {
      bool3 = super.onKeyDown(keyCode, event);
    }
    return bool3;
  }
  
  /**
   * Shows the views for the requested state and stores it. For results, retCode decides the
   * empty-list message: 1 means the request succeeded with nothing found, so the pull callback is
   * removed. Any other code, or no network, shows a timeout message and keeps the callback so the
   * user can pull to retry.
   */
  private void switchState(int state, int retCode)
  {
    if (state == STATE_HISTORY)
    {
      this.historyLayout.setVisibility(View.VISIBLE);
      this.recyclerView.setVisibility(View.GONE);
      this.listContainer.setVisibility(View.GONE);
      // Leaving for history resets the list footer state and sets both request times to -1, so
      // replies still in flight no longer match and are ignored.
      this.recyclerView.updateState(2, 4003, new Object[0]);
      this.requestTime = -1L;
      this.loadMoreRequestTime = -1L;
    }
    else if (state == STATE_LOADING)
    {
      // Loading keeps the recycler hidden but shows its container.
      this.historyLayout.setVisibility(View.GONE);
      this.recyclerView.setVisibility(View.GONE);
      this.listContainer.setVisibility(View.VISIBLE);
    }
    else if (state == STATE_RESULT)
    {
      this.historyLayout.setVisibility(View.GONE);
      this.recyclerView.setVisibility(View.VISIBLE);
      this.listContainer.setVisibility(View.VISIBLE);
      if (this.newsList.size() == 0)
      {
        if (NetWorkUtil.isNetworkAvailable(XZAplication.getInstance()))
        {
          this.retCode = retCode;
          if (retCode == 1)
          {
            this.recyclerView.updateState(2, 4002, new Object[] { Integer.valueOf(R.string.no_result), Integer.valueOf(R.drawable.lib_listview_emptyer_nodata) });
            this.recyclerView.setPullCallBackListener(null);
          }
          else
          {
            this.recyclerView.updateState(2, 4002, new Object[] { Integer.valueOf(R.string.network_out_time), Integer.valueOf(R.drawable.lib_listview_emptyer_nodata) });
            
            this.recyclerView.setPullCallBackListener(this);
          }
        }
        else
        {
          this.recyclerView.updateState(2, 4002, new Object[] { Integer.valueOf(R.string.network_out_time), Integer.valueOf(R.drawable.common_network_error) });
          
          this.recyclerView.setPullCallBackListener(this);
        }
      }
      else {
        this.recyclerView.updateState(2, 4003, new Object[0]);
      }
    }
    this.state = state;
  }
  
  /**
   * Restores the fields saved in onSaveInstanceState, or on a fresh start creates empty lists and
   * loads the history from preferences. Either way, the adapter is then built over newsList with
   * the current searchWord.
   */
  private void restoreState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      this.restoredFromState = true;
      this.state = savedInstanceState.getInt("state", -1);
      this.newsList = savedInstanceState.getParcelableArrayList("mListData");
      this.history = savedInstanceState.getStringArrayList("history");
      this.searchWord = savedInstanceState.getString("search_word");
      this.searchTime = savedInstanceState.getString("search_time");
      this.page = savedInstanceState.getInt("page");
      this.retCode = savedInstanceState.getInt("retCode");
      this.keyboardStatus = savedInstanceState.getInt("key_board_status");
    }
    else
    {
      this.newsList = new ArrayList();
      // The argument is only the initial capacity; the five-entry limit is enforced by addHistory.
      this.history = new ArrayList(MAX_HISTORY_SIZE);
      loadHistory();
    }
    this.adapter = new com.alnedex.xiaozhi.search.adapter.SearchListAdapter(this, this.newsList, TAG, this.searchWord, this);
    this.layoutManager = new LinearLayoutManager(this);
  }
  
  private void initViews()
  {
    this.searchPanel = findViewById(R.id.search);
    this.backButton = findViewById(R.id.search_back);
    this.searchEdit = ((EditText)findViewById(R.id.search_edit));
    this.historyLayout = ((LinearLayout)findViewById(R.id.search_history));
    this.listContainer = findViewById(R.id.search_list_container);
    this.recyclerView = ((IRecyclerView)findViewById(R.id.search_list));
  }
  
  private void initListeners()
  {
    // The back button finishes the activity. Any other click, from the search panel, hides the
    // keyboard and the cursor, but only when the field is blank.
    View.OnClickListener mClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (v.getId())
        {
        case R.id.search_back: 
          SearchActivity.this.finish();
          break;
        default: 
          if (TextUtils.isEmpty(SearchActivity.this.searchEdit.getText().toString().trim()))
          {
            SearchActivity.this.hideKeyboard(SearchActivity.this);
            SearchActivity.this.searchEdit.setCursorVisible(false);
          }
          break;
        }
      }
    };
    this.backButton.setOnClickListener(mClickListener);
    this.searchPanel.setOnClickListener(mClickListener);
    this.searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    // Starts a new search on the IME search action, or on an Enter key-down. The trimmed text
    // becomes searchWord, while the untyped-trimmed text is written to history and to the field.
    // The page and cursor are reset, the list is cleared and scrolled to the top, and
    // pull-to-refresh is re-enabled, since an earlier no-result state may have removed its
    // callback.
    this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        Log.v("onEditorAction", "event:" + (event != null ? Integer.valueOf(event.getAction()) : Integer.valueOf(-100)));
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)))
        {
          String word = SearchActivity.this.searchEdit.getText().toString();
          if (!TextUtils.isEmpty(word.trim()))
          {
            SearchActivity.this.searchWord = word.trim();
            SearchActivity.this.page = 1;
            SearchActivity.this.searchTime = "";
            SearchActivity.this.searchEdit.setText(word);
            SearchActivity.this.searchEdit.setSelection(word.length());
            SearchActivity.this.hideKeyboard(SearchActivity.this);
            SearchActivity.this.addHistory(word);
            SearchActivity.this.updateHistoryViews();
            
            SearchActivity.this.newsList.clear();
            SearchActivity.this.adapter.setSearchKeyword(SearchActivity.this.searchWord);
            SearchActivity.this.adapter.notifyDataSetChanged();
            SearchActivity.this.layoutManager.scrollToPositionWithOffset(0, 0);
            
            SearchActivity.this.recyclerView.setPullCallBackListener(SearchActivity.this);
            SearchActivity.this.recyclerView.setPulldownEnabled(true);
            SearchActivity.this.recyclerView.setPullUpEnabled(true);
            SearchActivity.this.recyclerView.setAutoPullUpEnabled(true);
            SearchActivity.this.recyclerView.startRefresh();
            SearchActivity.this.switchState(STATE_LOADING, -1);
            AnalyticsReporter.trackEvent(SearchActivity.this, "search_btn_click");
          }
          // Returns true even for blank input, so the IME action is consumed and nothing is
          // searched.
          return true;
        }
        return false;
      }
    });
    this.searchEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      @Override
      public void afterTextChanged(Editable s)
      {
        // Clearing the field goes back to the history list, and doing so also cancels pending
        // replies through switchState.
        if (SearchActivity.this.searchEdit.getText().toString().length() == 0) {
          SearchActivity.this.switchState(STATE_HISTORY, -1);
        }
      }
    });
    this.searchEdit.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          SearchActivity.this.searchEdit.setCursorVisible(true);
        }
        // Returning false lets the EditText handle the touch normally, only making the cursor
        // visible on press.
        return false;
      }
    });
    this.recyclerView.setLayoutManager(this.layoutManager);
    int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
    

    // The divider orientation value is chosen from the layout manager's scroll direction; a
    // vertical list passes 2.
    int orientation = this.layoutManager.canScrollVertically() ? 2 : 1;
    ItemDividerDecoration mItemDecoration = new ItemDividerDecoration(orientation, ContextCompat.getDrawable(this, XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_night : R.drawable.linear_itemdecoration), false, false, padding, null);
    

    mItemDecoration.setBackground(ContextCompat.getDrawable(this, XZAplication.getInstance().nightMode ? R.drawable.linear_itemdecoration_bg_night : R.drawable.linear_itemdecoration_bg));
    
    this.recyclerView.addItemDecoration(mItemDecoration);
    // Item animations are turned off, so insertItemsAt and removeItemAt apply without animating.
    this.recyclerView.setItemAnimator(null);
    this.recyclerView.setPullCallBackListener(this);
    // Counts an impression each time a result row is attached to the window, so a row scrolled
    // away and back is counted again. Header and footer views are skipped, and the adapter
    // position is shifted by the header count to index into newsList.
    this.recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener()
    {
      @Override
      public void onChildViewAttachedToWindow(View view)
      {
        int position = SearchActivity.this.recyclerView.getChildAdapterPosition(view) - SearchActivity.this.recyclerView.getHeaderViewsCount();
        if (!(view instanceof IListViewHeader))
        {
          if (!(view instanceof IListViewFooter)) {
            if ((position >= 0) && (position < SearchActivity.this.newsList.size()))
            {
              FlowNewsinfo info = (FlowNewsinfo)SearchActivity.this.newsList.get(position);
              if (info != null)
              {
                info.displayCount += 1;
                AnalyticsReporter.reportNewsShow(info, null, null);
              }
            }
          }
        }
      }
      
      @Override
      public void onChildViewDetachedFromWindow(View view) {}
    });
    // Asks for the next page when scrolling leaves fewer than three rows below the last visible
    // one. For example, 21 items, one footer and a last visible position of 18 give 2, so
    // load-more fires.
    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        int itemCount = SearchActivity.this.recyclerView.getAdapter().getItemCount();
        int lastPosition = itemCount - SearchActivity.this.recyclerView.getFooterViewsCount() - SearchActivity.this.recyclerView.getLastVisiblePosition();
        if (lastPosition < 3) {
          SearchActivity.this.recyclerView.triggerLoadMore();
        }
      }
    });
    this.recyclerView.setViewVisibilityChangedListener(this.visibilityListener);
    EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", this.channelId, this.flowNewsObserver);
    EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", this.channelId, this.negativeFeedbackObserver);
    EventEye.registerObserver("ACTION_ON_LABELSWITCH_CHANGED", this.channelId, this.labelSwitchObserver);
  }
  
  private void applyAdapter()
  {
    // Builds the history rows before the adapter is attached. After recreation, the saved state
    // and retCode are reapplied so the same screen reappears.
    updateHistoryViews();
    this.recyclerView.setAdapter(this.adapter);
    if (this.restoredFromState) {
      switchState(this.state, this.retCode);
    }
  }
  
  /**
   * Rebuilds the history list from scratch: one row per entry, with a delete button, followed by a
   * clear row. A single listener tells the delete button from the row by view id, and both read
   * the word from the view's tag.
   */
  private void updateHistoryViews()
  {
    this.historyLayout.removeAllViews();
    if (this.history.size() > 0)
    {
      View.OnClickListener mClickListener = new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          switch (v.getId())
          {
          case R.id.search_history_delete: 
          {
            String word = (String)v.getTag();
            SearchActivity.this.removeHistory(word);
            SearchActivity.this.updateHistoryViews();
            break;
          }
          default: 
          {
            // Tapping a history row repeats the editor's search flow with that word and moves it
            // to the front of the history, but it sends no search_btn_click event.
            String word = (String)v.getTag();
            SearchActivity.this.searchWord = word.trim();
            SearchActivity.this.page = 1;
            SearchActivity.this.searchTime = "";
            SearchActivity.this.searchEdit.setText(word);
            SearchActivity.this.searchEdit.setSelection(word.length());
            SearchActivity.this.hideKeyboard(SearchActivity.this);
            SearchActivity.this.addHistory(word);
            SearchActivity.this.updateHistoryViews();
            
            SearchActivity.this.newsList.clear();
            SearchActivity.this.adapter.setSearchKeyword(SearchActivity.this.searchWord);
            SearchActivity.this.adapter.notifyDataSetChanged();
            SearchActivity.this.layoutManager.scrollToPositionWithOffset(0, 0);
            
            SearchActivity.this.recyclerView.setPullCallBackListener(SearchActivity.this);
            SearchActivity.this.recyclerView.setPulldownEnabled(true);
            SearchActivity.this.recyclerView.setPullUpEnabled(true);
            SearchActivity.this.recyclerView.setAutoPullUpEnabled(true);
            SearchActivity.this.recyclerView.startRefresh();
            SearchActivity.this.switchState(STATE_LOADING, -1);
            break;
          }
          }
        }
      };
      for (int i = 0; i < this.history.size(); i++)
      {
        ViewGroup item = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.search_history_item, this.historyLayout, false);
        
        TextView text = (TextView)item.findViewById(R.id.search_history_txt);
        text.setText((CharSequence)this.history.get(i));
        
        item.setTag(this.history.get(i));
        item.setOnClickListener(mClickListener);
        View delete = item.findViewById(R.id.search_history_delete);
        delete.setTag(this.history.get(i));
        delete.setOnClickListener(mClickListener);
        
        this.historyLayout.addView(item);
      }
      ViewGroup item = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.search_history_clear, this.historyLayout, false);
      this.historyLayout.addView(item);
      

      // Clear empties the list and removes the rows in memory; persistHistory stores the empty
      // history on the next pause.
      item.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          SearchActivity.this.history.clear();
          SearchActivity.this.historyLayout.removeAllViews();
        }
      });
    }
  }
  
  private void loadHistory()
  {
    // History is kept in preferences as a JSON array string. If parsing fails, the stack trace is
    // printed and any entries read before the failure are kept.
    String historyStr = SPUtils.getString(com.alnedex.xiaozhi.application.XZAplication.getInstance(), "search_history");
    if (!TextUtils.isEmpty(historyStr)) {
      try
      {
        JSONArray array = new JSONArray(historyStr);
        for (int i = 0; i < array.length(); i++) {
          this.history.add(array.getString(i));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  private void removeHistory(String historyItem)
  {
    if (!TextUtils.isEmpty(historyItem))
    {
      int v_itemIndex = -1;
      for (int i = 0; i < this.history.size(); i++) {
        if (((String)this.history.get(i)).equals(historyItem))
        {
          v_itemIndex = i;
          break;
        }
      }
      if (v_itemIndex != -1) {
        this.history.remove(v_itemIndex);
      }
    }
  }
  
  /**
   * Moves an entry to the front and removes its earlier duplicate, then trims the list to
   * MAX_HISTORY_SIZE. For example, adding f to [a,b,c,d,e] gives [f,a,b,c,d], and adding c gives
   * [c,a,b,d,e]. Matching is exact, so entries that differ only in spaces are kept as separate
   * entries.
   */
  private void addHistory(String historyItem)
  {
    if (!TextUtils.isEmpty(historyItem))
    {
      int v_itemIndex = -1;
      for (int i = 0; i < this.history.size(); i++) {
        if (((String)this.history.get(i)).equals(historyItem))
        {
          v_itemIndex = i;
          break;
        }
      }
      if (v_itemIndex != -1) {
        this.history.remove(v_itemIndex);
      }
      this.history.add(0, historyItem);
      while (this.history.size() > MAX_HISTORY_SIZE) {
        this.history.remove(this.history.size() - 1);
      }
    }
  }
  
  /**
   * Writes the history as a JSON array with empty strings skipped, or writes an empty string when
   * there is no history, so stored entries are replaced either way.
   */
  private void persistHistory()
  {
    String historyValue = "";
    if (Math.min(MAX_HISTORY_SIZE, this.history != null ? this.history.size() : 0) > 0)
    {
      JSONArray array = new JSONArray();
      for (String value : this.history) {
        if (!TextUtils.isEmpty(value)) {
          array.put(value);
        }
      }
      historyValue = array.toString();
    }
    SPUtils.putString(com.alnedex.xiaozhi.application.XZAplication.getInstance(), "search_history", historyValue);
  }
  
  /**
   * Pull-down refresh request. Its start time tags the callback, so only the latest refresh's
   * reply is applied.
   */
  @Override
  public void onRefresh()
  {
    this.requestTime = System.currentTimeMillis();
    NewsApi.searchNews(this.channelId, this.searchWord, this.page, SEARCH_CONTENT_TYPE, SEARCH_LINK_TYPE, SEARCH_DISPLAY, this.searchTime, new ResponseCallback.IdCallback(this.requestTime)
    {
      @Override
      public void handleSuccess(long id, JSONObject response)
      {
        if (id == SearchActivity.this.requestTime)
        {
          int code = 200;
          if (response != null)
          {
            // The cursor is stored from every current reply, whatever its code.
            SearchActivity.this.searchTime = response.optString("search_time");
            code = response.optInt("code");
          }
          FlowNews fn = FlowNews.parse(response, SearchActivity.this.channelId);
          
          SearchActivity.this.refreshTask.mode = 1;
          SearchActivity.this.refreshTask.items = fn.newsList;
          
          // Status passed to SearchResultTask: 1 for code 200 or 102, 2 for any other code in a
          // successful reply. A null response keeps the default of 200.
          SearchActivity.this.refreshTask.status = ((code == 200) || (code == 102) ? 1 : 2);
          SearchActivity.this.recyclerView.finishLoading(1, SearchActivity.this.refreshTask);
        }
      }
      
      @Override
      public void handleFailed(long id, int code, JSONObject response, String msg)
      {
        if (id == SearchActivity.this.requestTime)
        {
          // The code argument is replaced by the code in the response body, or -1 when there is
          // none. A body code of 102 is still treated as status 1 with no items; every other
          // failure becomes status 3.
          code = response != null ? response.optInt("code") : -1;
          SearchActivity.this.refreshTask.mode = 1;
          SearchActivity.this.refreshTask.items = null;
          SearchActivity.this.refreshTask.status = (code == 102 ? 1 : 3);
          SearchActivity.this.recyclerView.finishLoading(1, SearchActivity.this.refreshTask);
        }
      }
    });
  }
  
  /**
   * Same request as onRefresh, tagged with its own start time so refresh and load-more replies are
   * checked independently. Both use the shared page and searchTime.
   */
  @Override
  public void onLoadMore()
  {
    this.loadMoreRequestTime = System.currentTimeMillis();
    NewsApi.searchNews(this.channelId, this.searchWord, this.page, SEARCH_CONTENT_TYPE, SEARCH_LINK_TYPE, SEARCH_DISPLAY, this.searchTime, new ResponseCallback.IdCallback(this.loadMoreRequestTime)
    {
      @Override
      public void handleSuccess(long id, JSONObject response)
      {
        if (id == SearchActivity.this.loadMoreRequestTime)
        {
          int code = 200;
          if (response != null)
          {
            SearchActivity.this.searchTime = response.optString("search_time");
            code = response.optInt("code");
          }
          FlowNews fn = FlowNews.parse(response, SearchActivity.this.channelId);
          
          SearchActivity.this.loadMoreTask.mode = 2;
          SearchActivity.this.loadMoreTask.items = fn.newsList;
          
          SearchActivity.this.loadMoreTask.status = ((code == 200) || (code == 102) ? 1 : 2);
          SearchActivity.this.recyclerView.finishLoading(2, SearchActivity.this.loadMoreTask);
        }
      }
      
      @Override
      public void handleFailed(long id, int code, JSONObject response, String msg)
      {
        if (id == SearchActivity.this.loadMoreRequestTime)
        {
          code = response != null ? response.optInt("code") : -1;
          SearchActivity.this.loadMoreTask.mode = 2;
          SearchActivity.this.loadMoreTask.items = null;
          SearchActivity.this.loadMoreTask.status = (code == 102 ? 1 : 3);
          SearchActivity.this.recyclerView.finishLoading(2, SearchActivity.this.loadMoreTask);
        }
      }
    });
  }
  
  /**
   * Reapplies the keyboard status saved in onPause or from the instance state; with no status yet
   * (-1), such as on first launch, the keyboard is opened.
   */
  private void restoreKeyboardState()
  {
    if (this.keyboardStatus != -1)
    {
      if (this.keyboardStatus == KEYBOARD_OPEN) {
        showKeyboard(this);
      } else {
        hideKeyboard(this);
      }
    }
    else {
      showKeyboard(this);
    }
  }
  
  /**
   * Estimates whether the soft keyboard is open by comparing the decor view height with the bottom
   * of the visible frame. For example, a height of 1920, a visible bottom of 1080 and
   * getKeyboardHeight of 0 give a diff of 840, so KEYBOARD_OPEN is stored. While a delayed show is
   * pending, the previous status is kept; the keyboard is hidden in both cases.
   */
  private void updateKeyboardStatus()
  {
    if (!this.keyboardShowPending)
    {
      int screen_h = getWindow().getDecorView().getHeight();
      
      Rect rect = new Rect();
      getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
      

      int diff = screen_h - rect.bottom;
      

      // any gap left beyond the navigation bar is taken as the soft keyboard
      diff -= getKeyboardHeight();
      if (diff != 0) {
        this.keyboardStatus = KEYBOARD_OPEN;
      } else {
        this.keyboardStatus = KEYBOARD_CLOSED;
      }
    }
    hideKeyboard(this);
  }
  
  /**
   * Returns the real display height minus the usable display height on API 17 and above; for
   * example, 2340 minus 2208 gives 132, and 0 is returned when they are equal. Below API 17, or
   * when the display call throws, it falls back to 35dp converted to pixels.
   */
  private int getKeyboardHeight()
  {
    try
    {
      if (Build.VERSION.SDK_INT >= 17)
      {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h1 = dm.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int h2 = dm.heightPixels;
        if (h2 > h1) {
          return h2 - h1;
        }
        return 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return DensityUtils.dp2px(this, 35.0F);
  }
  
  /**
   * Opens the keyboard after a 180 ms delay and marks it as pending until the task runs.
   */
  private void showKeyboard(Context mContext)
  {
    this.keyboardShowPending = true;
    this.handler.postDelayed(this.showKeyboardTask, 180L);
  }
  
  /**
   * Always cancels a pending keyboard show first. The hide is delayed by 180 ms right after
   * recreation, or when results are shown with a saved-closed keyboard; otherwise it runs at once.
   */
  public void hideKeyboard(Context mContext)
  {
    this.handler.removeCallbacks(this.showKeyboardTask);
    if ((this.restoredFromState) || ((STATE_RESULT == this.state) && (this.keyboardStatus == KEYBOARD_CLOSED)))
    {
      this.handler.postDelayed(this.hideKeyboardTask, 180L);
    }
    else
    {
      this.hideKeyboardTask.run();
    }
  }
  
  /**
   * Extra report parameters: view_mode is "2" while OfflineUtils reports a download in progress,
   * otherwise "1".
   */
  public HashMap<String, String> applyTheme()
  {
    HashMap<String, String> paramMap = new HashMap();
    
    String view_mode = OfflineUtils.isDownloading() ? "2" : "1";
    
    paramMap.put("view_mode", view_mode);
    
    return paramMap;
  }
  
  /**
   * A plain Handler tied to the looper of the thread that constructs the activity; it runs the
   * keyboard tasks and the posted load-more.
   */
  private static class MainHandler
    extends Handler
  {}
  
  /**
   * Applies one reply to the list. mode 1 (refresh) inserts the batch at the top and redraws the
   * whole list; any other mode appends it and inserts only the new range. status is passed to
   * switchState and sets whether more pages may be pulled.
   */
  private class SearchResultTask
    implements Runnable
  {
    ArrayList<FlowNewsinfo> items = null;
    int mode;
    int status;
    
    private SearchResultTask() {}
    
    @Override
    public void run()
    {
      int count = this.items != null ? this.items.size() : 0;
      if (this.mode == 1)
      {
        if (count > 0)
        {
          SearchActivity.this.page += 1;
          
          SearchActivity.this.newsList.addAll(0, this.items);
          SearchActivity.this.adapter.notifyDataSetChanged();
        }
      }
      else if (count > 0)
      {
        // The inserted range starts at the old size. For example, 10 existing items plus a batch
        // of 7 gives N=17, so items are inserted at position 10 with a count of 7.
        SearchActivity.this.page += 1;
        
        SearchActivity.this.newsList.addAll(this.items);
        
        int N = SearchActivity.this.newsList.size();
        int length = this.items.size();
        SearchActivity.this.adapter.insertItemsAt(SearchActivity.this.recyclerView, N - length, length);
      }
      SearchActivity.this.switchState(STATE_RESULT, this.status);
      // After a successful reply, an empty batch ends paging and shows the no-more-data footer,
      // while a non-empty batch re-enables both pull directions. Failures leave the pull settings
      // unchanged.
      if (this.status == 1) {
        if (count == 0)
        {
          SearchActivity.this.recyclerView.setPullUpEnabled(false);
          SearchActivity.this.recyclerView.setAutoPullUpEnabled(false);
          SearchActivity.this.recyclerView.showNoMoreData();
        }
        else
        {
          SearchActivity.this.recyclerView.setPulldownEnabled(true);
          SearchActivity.this.recyclerView.setPullUpEnabled(true);
          SearchActivity.this.recyclerView.setAutoPullUpEnabled(true);
          SearchActivity.this.recyclerView.showHasMoreData();
        }
      }
      SearchActivity.this.recyclerView.updateState(3, 3001, new Object[] { "" });
      AnalyticsReporter.trackEvent(SearchActivity.this, (this.items != null) && (this.items.size() > 0) ? "search_request_success" : "search_request_fail");
      
      // The batch is released after each run, because the same task object is reused for the next
      // reply.
      this.items = null;
    }
  }
}
