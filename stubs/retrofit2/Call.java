// Stand-in for Retrofit 2's Call, as Twitter Kit's AccountService hands it out (enqueue takes Kit's Callback).
package retrofit2;

import com.twitter.sdk.android.core.Callback;

public interface Call<T> {
    void enqueue(Callback<T> callback);
}
