/*
 * Builds the header of a comic's detail screen. bind fills a tag row, the title, the cover and a
 * background copy of the cover, and swaps the subscribe button for a reading-record line when the
 * model carries extra text. The cover arrives asynchronously through GlideImageLoader, and both
 * images are set only in that callback. setSubButtonListener wires the subscribe button, which
 * stays visible unless bind hides it.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.model.ComicsModel;
import com.alnedex.xiaozhi.interest.widget.FlowLayout;
import com.alnedex.xiaozhi.lock.view.blur.LockGlideHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComicsDetailTitleView extends RelativeLayout {

    private Context context;
    private ImageView backImage;
    private ImageView coverImage;
    private TextView titleText;
    private FlowLayout tagLayout;
    private Button subButton;
    private TextView readRecordText;

    public ComicsDetailTitleView(Context context) {
        super(context);
        initView(context);
    }

    public ComicsDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.layout_comics_title, this);
        backImage = (ImageView) view.findViewById(R.id.comics_back_image);
        coverImage = (ImageView) view.findViewById(R.id.comics_image);
        titleText = (TextView) view.findViewById(R.id.comics_title);
        tagLayout = (FlowLayout) view.findViewById(R.id.comicsFlowLayout);
        subButton = (Button) view.findViewById(R.id.comics_sub_button);
        readRecordText = (TextView) view.findViewById(R.id.comics_read_record);
    }

    public void bind(ComicsModel model) {
        String tag = model.type;
        // model.type must be non-null; an empty string skips tag handling and leaves any earlier
        // tags in place.
        if (!tag.isEmpty()) {
            List<String> tags = Arrays.asList(tag.split(","));
            List<String> list = new ArrayList<>();
            // Keeps comma-separated tags of at most 15 characters and stops once 4 have been kept:
            // "a,b,<16-char tag>,c,d,e" yields a, b, c and d.
            for (int i = 0, count = 0; i < tags.size(); i++) {
                String str = tags.get(i);
                if (str.length() <= 15) {
                    list.add(str);
                    count++;
                }

                if (count == 4) {
                    break;
                }
            }
            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }
            tagLayout.clearTags();
            tagLayout.setTags(strings);
        }
        titleText.setText(model.name);
        int placeholder = GlideImageLoader.getNormalPlaceholder(3);
        GlideImageLoader.getInstance().loadImageNoLimit(context, coverImage, model.coverUrl, placeholder, new GlideImageLoader.IGlideLoadListener() {
            @Override
            public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
                // When the load yields no bitmap nothing changes. Otherwise the same bitmap goes
                // straight to the cover and, through LockGlideHelper, into the background, which
                // is then cropped to fill.
                if (glideImg != null && glideImg.bitmap != null) {
                    coverImage.setImageBitmap(glideImg.bitmap);
                    LockGlideHelper.with(context).create()
                            .from(glideImg.bitmap).into(backImage);
                    backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });
        // A non-empty extra replaces the subscribe button with the record text, which is the
        // resource string followed by extra. model.extra must be non-null, and an empty value
        // leaves both views as they were.
        if (!model.extra.isEmpty()) {
            subButton.setVisibility(View.GONE);
            readRecordText.setVisibility(View.VISIBLE);
            readRecordText.setText(getResources().getText(com.alnedex.mata.R.string.news_detail_comics_record) + model.extra);
        }
    }

    public void setSubButtonListener(OnClickListener listener) {
        subButton.setOnClickListener(listener);
    }
}
