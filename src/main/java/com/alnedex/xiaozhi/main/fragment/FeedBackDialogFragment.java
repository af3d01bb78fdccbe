/*
 * Shows a negative-feedback popup anchored above or below a feed item, where the user ticks
 * reasons from a configured list and submits them. newInstance packs the anchor position, news
 * item and feedback config into arguments; onCreateView reads them, builds the reason grid and
 * wires submission, and onStart sizes and positions the dialog window. The first config item is
 * the default reason and the initial button label, and the rest fill the grid. Submitting sends
 * the chosen reasons, caches the request for resubmission if it fails, notifies observers of the
 * feedback and dismisses.
 */
package com.alnedex.xiaozhi.main.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigFeedBack;
import com.alnedex.se.event.EventEye;
import com.alnedex.xiaozhi.application.ResubmitCache;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.interest.InterestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDialogFragment extends DialogFragment {

    private GridView gridView;
    private TextView submitButton;
    /**
     * Anchor position from the arguments; index 1 is compared against half the screen height to
     * choose above or below.
     */
    private int[] position;
    private FlowNewsinfo newsInfo;
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> feedbackItems;
    /**
     * Count of grid reasons currently ticked; it sets the button label and whether the default
     * reason is sent.
     */
    private int selectedCount = 0;
    private ConfigFeedBack config;
    private View rootView;

    /**
     * Arguments are read back by key in onCreateView; config must be non-null with at least one
     * item and data must be non-null, since both are dereferenced there without checks.
     */
    public static FeedBackDialogFragment newInstance(int position[], FlowNewsinfo data, ConfigFeedBack config) {
        FeedBackDialogFragment fragment = new FeedBackDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray("arg1", position);
        args.putParcelable("arg2", data);
        args.putParcelable("arg3", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        position = getArguments() != null ? getArguments().getIntArray("arg1") : null;
        newsInfo = getArguments() != null ? (FlowNewsinfo) getArguments().getParcelable("arg2") : null;
        config = getArguments() != null ? (ConfigFeedBack) getArguments().getParcelable("arg3") : null;
        // select is indexed like config.items: slot 0 is the default reason, pre-selected, and
        // grid cell p maps to slot p + 1 because the grid shows items from index 1 on.
        final boolean[] select = new boolean[config.items.size()];
        select[0] = true;
        feedbackItems = new ArrayList<ConfigFeedBack.FeedBackCfgItem>();
        feedbackItems.addAll(config.items.subList(1, config.items.size()));
        rootView = inflater.inflate(R.layout.channel_list_feedback, container, false);
        gridView = (GridView) rootView.findViewById(R.id.feedback_reasons);
        submitButton = (TextView) rootView.findViewById(R.id.feedback_submit);
        View topLayout = rootView.findViewById(R.id.feedback_arrow_top);
        View arrowA = topLayout.findViewById(R.id.feedback_arrow_a);
        View arrowB = topLayout.findViewById(R.id.feedback_arrow_b);
        View bottomLayout = rootView.findViewById(R.id.feedback_arrow_bottom);
        View arrowC = bottomLayout.findViewById(R.id.feedback_arrow_c);
        View arrowD = bottomLayout.findViewById(R.id.feedback_arrow_d);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * 0.9);
        boolean upDirection = false;
        if (position != null) {
            // An anchor in the upper half shows the top arrow layout, matching the TOP gravity
            // chosen in onStart.
            upDirection = position[1] < metrics.heightPixels / 2;
        }
        topLayout.setVisibility(upDirection ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(upDirection ? View.GONE : View.VISIBLE);
        // display == 2 shows arrows A and C and any other value shows B and D, within whichever
        // layout is visible.
        arrowA.setVisibility(newsInfo.display == 2 ? View.VISIBLE : View.GONE);
        arrowB.setVisibility(newsInfo.display == 2 ? View.GONE : View.VISIBLE);
        arrowC.setVisibility(newsInfo.display == 2 ? View.VISIBLE : View.GONE);
        arrowD.setVisibility(newsInfo.display == 2 ? View.GONE : View.VISIBLE);
        // Backgrounds are picked once from the night-mode flag when the view is built.
        final int unselectBackgroundRes = XZAplication.getApp().nightMode ? R.drawable.channel_list_feedback_option_bg_night : R.drawable.channel_list_feedback_option_bg;
        final int selectBackgroundRes = XZAplication.getApp().nightMode ? R.drawable.channel_list_feedback_option_bg_selected_night : R.drawable.channel_list_feedback_option_bg_selected;
        gridView.setAdapter(new FeedBackAdapter(feedbackItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping cell 0 toggles select[1], config item 1; the first tick makes
                // selectedCount 1, switches the label to the remove text and clears select[0], and
                // unticking restores all three.
                select[position + 1] = !select[position + 1];
                if (select[position + 1]) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                submitButton.setText(selectedCount > 0 ? XZAplication.getApp().getString(R.string.negative_feedback_remove) : config.items.get(0).name);
                view.setBackgroundResource(select[position + 1] ? selectBackgroundRes : unselectBackgroundRes);
                ((CheckedTextView) view).setChecked(select[position + 1]);
                select[0] = selectedCount == 0;
            }
        });
        submitButton.setText(config.items.get(0).name);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For this one scenario value the interest manager's select count is also
                // increased.
                if (newsInfo != null && "0x010100".equals(newsInfo.scenario)) {
                    InterestManager.getInstance().increaseSelectCount();
                }
                AnalyticsReporter.trackEvent(XZAplication.getApp(), "index_dislike_finish");
                JSONArray array = new JSONArray();
                // Each selected slot becomes a contentId and feedbackId object; with no grid
                // reason ticked, only slot 0, the default reason, is sent. Example: items with ids
                // 10, 11 and 12 and only cell 1 ticked send feedbackId "12".
                for (int i = 0; i < select.length; i++) {
                    if (select[i]) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("contentId", newsInfo.contentId);
                            object.put("feedbackId", config.items.get(i).id + "");
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (array.length() > 0) {
                    final String newsId = newsInfo.contentId;
                    final String feedbackJson = array.toString();
                    // The toast, event and dismiss below run right after the request starts,
                    // without waiting for its result; only a failure reaches ResubmitCache, which
                    // keeps the content id and the JSON.
                    com.alnedex.datasdk.NewsApi.submitFeedback(feedbackJson, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {

                        }

                        @Override
                        public void onFailed(int responseCode, JSONObject errorInfo, String errorMessage) {
                            ResubmitCache.saveFeedbackRequest(newsId,feedbackJson);
                        }
                    });
                    ToastUtils.showLong(getContext(), getResources().getString(R.string.negative_feedback_delete_toast_txt));
                    Bundle data = new Bundle();
                    data.putParcelable("data", newsInfo);
                    // Observers receive the news item under the key "data".
                    EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, data);
                    dismiss();
                }
            }
        });
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Width is 90% of the screen, so 1080 px gives 972. On a 2000 px tall screen, an anchor at
        // y 600 places the dialog at the top, 600 px plus 10 dp down; an anchor at y 1500 places
        // it at the bottom, 500 px up from the screen edge.
        params.width = (int) (metrics.widthPixels * 0.9);
        if (position != null) {
            if (position[1] < metrics.heightPixels / 2) {
                params.gravity = Gravity.TOP;
                params.y = position[1] + DensityUtils.dp2px(XZAplication.getApp(), 10.0F);
            } else {
                params.gravity = Gravity.BOTTOM;
                params.y = metrics.heightPixels - position[1];
            }
        }
        getDialog().getWindow().setAttributes(params);
    }


    /**
     * Adapter over the config items after the first, so its positions are one less than the
     * matching select slots.
     */
    private class FeedBackAdapter extends BaseAdapter {

        private ArrayList<ConfigFeedBack.FeedBackCfgItem> items;

        public FeedBackAdapter(ArrayList<ConfigFeedBack.FeedBackCfgItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item = null;
            // Reuses a recycled row when one is given; the click listener casts each row to
            // CheckedTextView, so the option layout's root must be one.
            if (convertView == null) {
                item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.channel_list_feedback_option, parent, false);
            } else {
                item = (TextView) convertView;
            }
            item.setText(items.get(position).name);
            return item;
        }
    }
}
