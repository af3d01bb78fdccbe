package com.alnedex.xiaozhi.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.PhotosViewActivity;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.main.ui.PagerSlidingTabStrip;
import com.alnedex.xiaozhi.widget.recyclerview.IRecyclerView;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Photos from an article and from the image channel. */
public class PhotosTest extends AppTestBase {
    /** Shows the home channel of the given tab (3 Tech, 5 Photos, 6 GIF, 7 Comics) and returns the row the test picks in it. */
    static View channelRow(MainHomeActivity home, int tab, java.util.function.Predicate<FlowNewsinfo> pick) {
        ((ViewGroup) AppHarness.find(home, PagerSlidingTabStrip.class, View::isShown).getChildAt(0)).getChildAt(tab).performClick();
        View[] row = new View[1];
        assertTrue(AppHarness.until(() -> (row[0] = AppHarness.find(home, View.class, v -> v.isShown()
                && v.getTag(R.id.channel_item_tag) instanceof FlowNewsinfo && pick.test((FlowNewsinfo) v.getTag(R.id.channel_item_tag)))) != null));
        return row[0];
    }

    static void save(Activity photos) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xiaozhi");
        assertTrue(AppHarness.until(() -> {
            photos.findViewById(R.id.photos_down_iv).performClick();
            return dir.list() != null && dir.list().length == 1;
        }));
    }

    @Test
    public void articlePhotosOpenSwipeAndSave() {
        MainHomeActivity home = AppHarness.home();
        channelRow(home, 0, n -> n.linkType == 2 && n.listImages != null && n.listImages.size() > 0).performClick();
        Activity article = AppHarness.next();
        ImageView[] img = new ImageView[1];
        assertTrue(AppHarness.until(() -> (img[0] = AppHarness.find(article, ImageView.class, v -> v.getParent() instanceof NewsDetailContent && v.hasOnClickListeners())) != null));
        img[0].performClick();
        save((PhotosViewActivity) AppHarness.next());
    }

    @Test
    public void imageChannelPhotosOpenAndSwipe() {
        MainHomeActivity home = AppHarness.home();
        channelRow(home, 5, n -> "0x010125".equals(n.scenario)).findViewById(R.id.news_image_large).performClick();
        PhotosViewActivity photos = (PhotosViewActivity) AppHarness.next();
        TextView page = photos.findViewById(R.id.photo_page);
        assertEquals("1/", page.getText().toString().substring(0, 2));
        ((ViewPager) photos.findViewById(R.id.photos_viewpager)).setCurrentItem(1);
        AppHarness.run(200);
        assertEquals("2/", page.getText().toString().substring(0, 2));
    }
}
