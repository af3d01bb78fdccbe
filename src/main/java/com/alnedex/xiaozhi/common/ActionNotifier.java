/*
 * Wraps app events in a Bundle and posts each one by event name through the shared NotificationMgr
 * instance. Senders and listeners share only the event names and Bundle keys. Each static method
 * builds a fresh Bundle and sends it in one call, and nothing is kept between calls.
 */
package com.alnedex.xiaozhi.common;

import android.os.Bundle;

import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.detail.model.ComicsChapterModel;
import com.alnedex.xiaozhi.user.biz.model.HistoryNews;

import java.util.ArrayList;

public class ActionNotifier {
    /**
     * Posts ACTION_COLLECT with the keys id and isCollect. notifyComicCollect uses the same keys
     * under a different event name, so listeners tell the two apart by event, not by keys.
     */
    public static void notifyCollect(String itemId,boolean collect){
        Bundle args = new Bundle();
        args.putString("id",itemId);
        args.putBoolean("isCollect",collect);
        NotificationMgr.getInstance().notify("ACTION_COLLECT",args);
    }

    public static void notifyComicCollect(String itemId,boolean collect){
        Bundle args = new Bundle();
        args.putString("id",itemId);
        args.putBoolean("isCollect",collect);
        NotificationMgr.getInstance().notify("ACTION_ON_COMIC_COLLECTION",args);
    }

    /**
     * The parameters come as position then location, but receivers read them by key, so only the
     * key names matter.
     */
    public static void notifyComicReadLocation(String itemId,int position,int location){
        Bundle args = new Bundle();
        args.putString("id",itemId);
        args.putInt("location",location);
        args.putInt("position",position);
        NotificationMgr.getInstance().notify("ACTION_ON_COMIC_READ_LOCATION",args);
    }

    public static void notifyLoadMoreChapters(){
        // Sends a null Bundle, so listeners of this event get no extras.
        NotificationMgr.getInstance().notify("ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE",null);
    }

    public static void notifyChaptersLoaded(String itemId, ArrayList<ComicsChapterModel> chapters){
        Bundle args = new Bundle();
        args.putString("id",itemId);
        args.putParcelableArrayList("chapters",chapters);
        NotificationMgr.getInstance().notify("ACTION_ON_COMICS_CHAPTER_LOADING_MORE", args);
    }

    public static void notifyHistoryEditState(boolean isEdit) {
        Bundle args = new Bundle();
        args.putBoolean("isEdit",isEdit);
        NotificationMgr.getInstance().notify("ACTION_ON_HISTORY_ITEM_EDIT_STATE",args);
    }

    public static void notifyHistorySelect(HistoryNews history) {
        Bundle args = new Bundle();
        args.putParcelable("history",history);
        NotificationMgr.getInstance().notify("ACTION_ON_HISTORY_ITEM_SELECT",args);
    }
}
