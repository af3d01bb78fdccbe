// Stand-in for Google+ PlusShare: the share intent hands the link on as a plain ACTION_SEND intent whose text
// is the given text followed by the content URL.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setStream(Uri stream) {
            if (stream != null) {
                intent.putExtra(Intent.EXTRA_STREAM, stream);
            }
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, text + (contentUrl == null ? "" : "\n" + contentUrl));
        }
    }
}
