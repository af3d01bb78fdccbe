package com.alnedex.xiaozhi.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseTitleActivity;
import com.alnedex.xiaozhi.common.AppShareHelper;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.Calendar;
import java.util.List;

public class UserAboutUsActivity extends BaseTitleActivity {

    private ImageView logoView;
    private ImageView facebookIcon;
    private ImageView twitterIcon;
    private TextView copyRightText;
    private TextView feedbackMailText;

    /**
     * Returns true when at least one activity can handle the intent. The mail link uses it to
     * check before calling startActivity.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 1);
        return activities.size() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(R.string.setting_about);
        setLeftButtonImage(R.drawable.header_back_selector);
        initViews();
        bindClickListeners();
        setupTexts();

    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.about_us_logo);
        facebookIcon = (ImageView) findViewById(R.id.about_us_icon_facebook);
        twitterIcon = (ImageView) findViewById(R.id.about_us_icon_twitter);
        copyRightText = (TextView) findViewById(R.id.about_us_copyRight);
        feedbackMailText = (TextView) findViewById(R.id.about_us_feedback_mail);
        SlidingLayout slidingLayout = new SlidingLayout(this);
    }

    private void bindClickListeners() {
        facebookIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                // The launch intent only shows that the app is installed. It is then replaced by a
                // view intent built from the page id string.
                Intent fbIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
                if (fbIntent != null) {
                    fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + getString(R.string.follow_us_facebook_id)));
                    startActivity(fbIntent);
                } else {
                    DetailNavigator.openWebPage(UserAboutUsActivity.this,getString(R.string.follow_us_facebook_url),null);
                }
            }
        });

        twitterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                Intent fbIntent = packageManager.getLaunchIntentForPackage("com.twitter.android");
                if (fbIntent != null) {
                    // Same pattern as the Facebook icon: the launch intent only detects the
                    // installed app and is replaced by a user-id deep link.
                    fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + getString(R.string.follow_us_twitter_id)));
                    startActivity(fbIntent);
                } else {
                    DetailNavigator.openWebPage(UserAboutUsActivity.this,getString(R.string.follow_us_twitter_url),null);
                }
            }
        });
    }

    private void setupTexts() {
        final String email = getResources().getString(R.string.about_us_contact_email);
        String text = getString(R.string.about_us_contact_info_detail);
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Any exception while building or starting the intent shows the same toast as when
                // no mail app exists.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + email));
                    if (isIntentResolvable(getApplicationContext(), intent)) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.about_us_contact_info_detail_noemailapp), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.about_us_contact_info_detail_noemailapp), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The span covers the first place the email appears in the text. For example, a
        // 12-character email starting at index 20 spans 20 to 32.
        int index = text.indexOf(email);
        ss.setSpan(clickableSpan, index, index + email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        feedbackMailText.setText(ss);
        // A fully transparent highlight means tapping the link draws no colored box.
        feedbackMailText.setHighlightColor(0x00000000);
        feedbackMailText.setLinksClickable(true);
        // LinkMovementMethod is what passes taps through to the ClickableSpan.
        feedbackMailText.setMovementMethod(LinkMovementMethod.getInstance());


        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The default start year is 2015, and the listed flavor checks raise it to 2016.
        int minYear = 2015;
        if (AppShareHelper.isMataFlavor() ||
                AppShareHelper.isNoticiasFlavor() ||
                AppShareHelper.isNoticiasProFlavor() ||
                AppShareHelper.isNoticiasBoomFlavor() ||
                AppShareHelper.isNoticiasBoomChileFlavor()||
                AppShareHelper.isNoticiasBoomColombiaFlavor()) {
            minYear = 2016;
        }
        // When the current year is not later than minYear (also when the clock reads earlier),
        // text2 gets minYear alone. Otherwise text3 gets minYear and the current year as a range.
        if (year <= minYear) {
            copyRightText.setText(getString(R.string.about_us_bottom_text2, minYear));
        } else {
            copyRightText.setText(getString(R.string.about_us_bottom_text3, minYear, year));
        }
    }

}
