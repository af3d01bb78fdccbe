// Stand-in for the Facebook SDK's ShareDialog: show() hands the link on as a plain ACTION_SEND text intent
// ("title\ndescription\nlink"), started for result with CallbackManager.SHARE_REQUEST_CODE; RESULT_OK coming
// back through CallbackManager.onActivityResult reports onSuccess, anything else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                String.format("%s\n%s\n%s", content.contentTitle, content.contentDescription, content.contentUrl));
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
