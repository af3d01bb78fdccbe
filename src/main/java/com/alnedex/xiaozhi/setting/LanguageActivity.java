/*
 * Lets the user pick the app language from a list and applies it on Done. The adapter is built in
 * applyTheme, preselected with the current language index, and attached in setupAdapter. Tapping a
 * row moves the adapter selection and enables Done only when the row differs from the starting
 * language. Done sets the language by index, clears caches, broadcasts "UPDATE_LANGUAGE", resets
 * interest and config state, and restarts the main screen in a fresh task.
 */
package com.alnedex.xiaozhi.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.language.LanguageManager;
import com.alnedex.mata.R;
import com.alnedex.model.config.ConfigManager;
import com.alnedex.model.interest.InterestChannelManager;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.interest.InterestManager;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.feed.cache.CacheManager;
import com.alnedex.xiaozhi.setting.adapter.SelectionAdapter;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

public class LanguageActivity extends BaseActivity {

    private ImageView backButton;
    private TextView doneButton;
    private ListView listView;
    private String[] languages;
    /**
     * Holds the language index read at open and is not reassigned later, so Done is always
     * compared against the starting language.
     */
    private int selectedIndex = -1;
    private SelectionAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_language_back:
                    finish();
                    break;

                case R.id.setting_language_done:
                    // Both channel flags are set before the switch, whichever language is picked.
                    InterestChannelManager.userChannelEnabled = true;
                    InterestChannelManager.allChannelEnabled = true;

                    // Index 0 is English, 1 Hindi, 2 Chinese, 3 Indonesian and 4 Spanish. Any
                    // other selection changes no language but still runs the cache, reset and
                    // restart steps below.
                    if (adapter.getSelection() == 0) {
                        LanguageManager.setEnglish(getApplicationContext());
                    } else if (adapter.getSelection() == 1) {
                        LanguageManager.setHindi(getApplicationContext());
                    }else if(adapter.getSelection() == 2){
                        LanguageManager.setChinese(getApplicationContext());
                    }else if(adapter.getSelection() == 3){
                        LanguageManager.setIndonesian(getApplicationContext());
                    }else if(adapter.getSelection() == 4){

                        LanguageManager.setSpanish(getApplicationContext());
                    }

                    CacheManager.getInstance().releaseAll();
                    ObjectSaveUtils.asyncTask(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, null);


                    // Observers registered for "UPDATE_LANGUAGE" are told before interest and
                    // config state are reset.
                    NotificationMgr.getInstance().notify("UPDATE_LANGUAGE", null);

                    InterestManager.getInstance().reset();
                    ConfigManager.reset();

                    // CLEAR_TASK together with NEW_TASK removes the existing activities, so the
                    // home screen is rebuilt from scratch rather than reused.
                    finish();
                    Intent intent = new Intent(LanguageActivity.this, MainHomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    LanguageActivity.this.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowBackground();
        setContentView(R.layout.setting_language);
        // Runs before setupAdapter, which attaches the adapter created here.
        applyTheme();
        initViews();
        bindListeners();
        setupAdapter();
    }

    private void applyTheme() {
        selectedIndex = LanguageManager.getLanguageIndex(getApplicationContext());
        languages = getResources().getStringArray(R.array.setting_language_list);
        adapter = new SelectionAdapter(this, languages, selectedIndex);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.setting_language_back);
        doneButton = (TextView) findViewById(R.id.setting_language_done);
        listView = (ListView) findViewById(R.id.setting_language_listview);
        SlidingLayout slidingLayout = new SlidingLayout(this);

    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                // For example, if the screen opened on index 2, tapping row 2 disables Done and
                // tapping row 0 enables it.
                doneButton.setEnabled(selectedIndex != position);
            }
        });
    }

    private void setupAdapter() {
        listView.setAdapter(adapter);
    }

}
