/*
 * Shows the offline news cache as a vertical list and keeps each row in step with read-progress
 * and collect events sent from elsewhere. On view creation, captureState copies the manager's
 * cached news into newsList, builds the adapter over that list and registers both observers, and
 * onDestroy unregisters them. flowNewsObserver finds the sent item by position, newsId or
 * contentId, copies its read fields, redraws that row and saves it back through
 * OfflineDownloadManager. newsList is shared by the adapter, both observers, the attach listener
 * and refreshNewsList, which replaces its contents in place.
 */
package com.alnedex.xiaozhi.offline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.se.event.EventEye;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseFragment;
import com.alnedex.xiaozhi.offline.OfflineDownloadManager;
import com.alnedex.xiaozhi.offline.adapter.OfflineNewsAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class OfflineDownloadFragment extends BaseFragment {
	/**
	 * Serves both as the key under which flowNewsObserver is registered and as the filter on each
	 * event's "extra_class"; events naming another class change nothing and are only logged with
	 * retCode -100.
	 */
	public String channelName = "OfflineDownloadActivity";

    private RelativeLayout rootView;
    private RecyclerView recyclerView;
    private ArrayList<FlowNewsinfo> newsList;
    private OfflineNewsAdapter adapter;
    private LinearLayoutManager layoutManager;

    public interface OnFragmentScrollListener {
        void onScrolled(int scrollState);
    }
    private OnFragmentScrollListener listener;

    private EventEye.IObserver flowNewsObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(EventEye.CustomObservable observable, Bundle bundle) {
            if (bundle != null) {
                // Result codes for the log: -100 other class, -1 negative position, -2 no item, -3
                // list null or position out of range, -5 no match, -4 matched with read fields
                // unchanged, 0 read fields updated.
                int retCode = -100;
                String extraClass = bundle.getString("extra_class");
                if (channelName.equals(extraClass)) {
                    int position = bundle.getInt("extra_position", -1);
                    FlowNewsinfo info = bundle.getParcelable("extra_info");
                    if (position > -1) {
                        if (info != null) {
                            if (newsList != null && newsList.size() > position) {
                                FlowNewsinfo nInfo = newsList.get(position);
                                boolean isMatch = false;

                                // The item at the sent position is checked first. Otherwise every
                                // item is scanned for the same newsId or contentId, and position
                                // moves to the hit so the right row redraws: sent position 2, item
                                // now at index 5, so row 5 is refreshed.
                                if (nInfo != null && nInfo.newsId == info.newsId) {
                                    isMatch = true;
                                } else {
                                    for (int i = 0; i < newsList.size(); i++) {
                                        nInfo = newsList.get(i);
                                        if (nInfo != null && (nInfo.newsId == info.newsId ||
                                                (info.contentId != null && info.contentId.equals(nInfo.contentId)))) {
                                            isMatch = true;
                                            position = i;
                                            break;
                                        }
                                    }
                                }

                                if (isMatch) {
                                    int read = info.ifRead;
                                    int af = info.readProgress;
                                    // Stored maximum never falls below the current progress:
                                    // readProgress 60 with maxReadProgress 40 stores 60 as the
                                    // maximum.
                                    int go = info.readProgress > info.maxReadProgress ? info.readProgress : info.maxReadProgress;

                                    boolean isChange = (nInfo.ifRead != read || nInfo.readProgress != af || nInfo.maxReadProgress != go);
                                    if (isChange) {
                                        nInfo.ifRead = read;
                                        nInfo.readProgress = af;
                                        nInfo.maxReadProgress = go;
                                    }
                                    // state is copied and the row redrawn and saved on every
                                    // match, even when the read fields were equal and retCode is
                                    // -4.
                                    nInfo.state = info.state;
                                    retCode = isChange ? 0 : -4;
                                    adapter.notifyItemChanged(position);
                                    //缓存
                                    ArrayList<FlowNewsinfo> list = new ArrayList<>();
                                    // The one changed item goes in a one-element list, the form
                                    // saveNews takes.
                                    list.add(nInfo);
                                    OfflineDownloadManager.getInstance().saveNews(list);
                                } else {
                                    retCode = -5;
                                }
                            } else {
                                // 当前数据集为空或位置越界
                                retCode = -3;
                            }
                        } else {
                            // 传入的flownewsinfo为空
                            retCode = -2;
                        }
                    } else {
                        retCode = -1;
                    }
                }
                // Runs for every non-null bundle, so ignored and failed events are logged too.
                log.v(String.format("onFlowNewsChangedListener Channel %s retCode %d", channelName, retCode));
            }
        }
    };

    /**
     * Marks the first item whose contentId equals the sent "id", ignoring case, as collected or
     * not. The row is not redrawn here; the flag shows once the adapter rebinds it.
     */
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Bundle bundle = (Bundle)o;
            String newsId = bundle.getString("id");
            boolean isCollect = bundle.getBoolean("isCollect");
            if (newsId != null) {
                for (int i = 0; i < newsList.size(); i++) {
                    FlowNewsinfo info = newsList.get(i);
                    if (info != null) {
                        if (newsId.equalsIgnoreCase(info.contentId)) {
                            info.setCollected(isCollect);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * The launching intent is kept in the arguments under "data"; no code in this class reads it
     * back.
     */
    public static OfflineDownloadFragment newInstance(Intent intent) {
        OfflineDownloadFragment f = new OfflineDownloadFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", intent);
        f.setArguments(args);
        return f;
    }

    /**
     * 数据初始化
     */
    private boolean captureState() {
        // A null or empty cache gives an empty list. Items are copied into a new list owned by the
        // fragment, which the adapter then holds and refreshNewsList clears and refills.
        ArrayList<FlowNewsinfo> news = OfflineDownloadManager.getInstance().getCachedNews(false);
        newsList = new ArrayList<>();
        if (news != null && news.size() > 0) {
            newsList.addAll(news);
        }
        adapter = new OfflineNewsAdapter(getContext(), newsList);
        layoutManager = new LinearLayoutManager(getContext());
        // Both observers are registered only after newsList and adapter exist, since their
        // callbacks use both.
        EventEye.registerObserver("ACTION_ON_FLOWNEWS_CHANGED", channelName, flowNewsObserver);
        NotificationMgr.getInstance().addObserver("ACTION_COLLECT", collectObserver);
        // The result is not used by onCreateView.
        return true;
    }

    public void setListener(OnFragmentScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Only clears the scroll listener; nothing is written to the arguments.
     */
    public void storeStateInArguments() {
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated once and reused if onCreateView runs again on this instance,
        // while captureState below still rebuilds the list and adapter each time.
        if (rootView == null) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.offline_download_fragment, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.offline_recycler_view);
        }

        captureState();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setVisible(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (listener != null) {
                    listener.onScrolled(newState);
                }
            }
        });

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int mPostion = recyclerView.getChildAdapterPosition(view);
                // A child can attach without a bound adapter position; returning here avoids
                // calling get with -1.
                if (mPostion == RecyclerView.NO_POSITION) {
                    return;
                }
                FlowNewsinfo semobNews = newsList.get(mPostion);
                if (null != semobNews) {
                    // displayCount rises on each attach and the show report fires only while it is
                    // at most 1, so an item starting at 0 is reported on its first attach and not
                    // when scrolled back into view.
                    semobNews.displayCount++;
                    if (semobNews.displayCount <= 1) {
                        AnalyticsReporter.reportNewsShow(semobNews, null, null);
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return rootView;
    }

    /**
     * Refills the same list instance the adapter holds, so notifyDataSetChanged shows the new
     * items; a null or empty argument leaves the list empty. adapter is only set once onCreateView
     * has run.
     */
    public void refreshNewsList(ArrayList<FlowNewsinfo> newsinfos) {
        if (newsList == null) {
            newsList = new ArrayList<>();
        }
        newsList.clear();
        if (newsinfos != null && newsinfos.size() > 0) {
            newsList.addAll(newsinfos);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * true 时隐藏列表, false 时显示列表
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            // INVISIBLE hides the list but keeps its space in the layout.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with captureState's registration, so later events no longer reach
        // this fragment's list and adapter.
        this.listener = null;
        EventEye.unRegisterrObserver("ACTION_ON_FLOWNEWS_CHANGED", channelName, flowNewsObserver);
        NotificationMgr.getInstance().removeObserver("ACTION_COLLECT", collectObserver);
    }
}
