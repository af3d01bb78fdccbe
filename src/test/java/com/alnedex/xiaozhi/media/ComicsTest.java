package com.alnedex.xiaozhi.media;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.detail.ui.ComicsPhotoViewActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailComicsActivity;
import com.alnedex.xiaozhi.detail.ui.view.ChapterDetailPhotoView;
import com.alnedex.xiaozhi.detail.ui.view.ComicsDetailChapterView;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.user.biz.ui.UserComicsCollectActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Open a comic from the comics channel, read a chapter, collect it and find it in the comics favourites. */
public class ComicsTest extends AppTestBase {
    @Test
    public void comicReadChapterCollectAndSeeInFavourites() {
        MainHomeActivity home = AppHarness.home();
        View row = PhotosTest.channelRow(home, 7, n -> n.contentType == 16384);
        String title = ((FlowNewsinfo) row.getTag(R.id.channel_item_tag)).title;
        row.performClick();
        NewsDetailComicsActivity comic = (NewsDetailComicsActivity) AppHarness.next();
        RecyclerView list = comic.findViewById(R.id.news_detail_comics_recyclerView);
        assertTrue(AppHarness.until(() -> list.getAdapter().getItemCount() > 5));
        list.scrollToPosition(5);
        ComicsDetailChapterView[] chapter = new ComicsDetailChapterView[1];
        assertTrue(AppHarness.until(() -> (chapter[0] = AppHarness.find(comic, ComicsDetailChapterView.class, View::isShown)) != null));
        chapter[0].performClick();
        ComicsPhotoViewActivity reader = (ComicsPhotoViewActivity) AppHarness.next();
        assertTrue(AppHarness.until(() -> AppHarness.find(reader, ChapterDetailPhotoView.class,
                p -> p.isShown() && p.findViewById(com.facebook.R.id.image).getVisibility() == View.VISIBLE) != null));
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.isFinishing());
        comic.findViewById(R.id.collection_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        Activity favourites = AppHarness.next();
        assertTrue(favourites instanceof UserComicsCollectActivity);
        assertTrue(AppHarness.until(() -> AppHarness.find(favourites, android.widget.TextView.class, t -> t.isShown() && title.contentEquals(t.getText())) != null));
    }
}
