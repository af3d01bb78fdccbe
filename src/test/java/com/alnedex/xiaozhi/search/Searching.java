package com.alnedex.xiaozhi.search;

import static com.alnedex.testing.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.search.ui.SearchActivity;

/** Opens search from the home screen by the intent its (hidden in this flavor) button sends, and searches a word. */
final class Searching {
    static Activity search(String word) {
        Activity home = home();
        home.startActivity(new Intent(home, SearchActivity.class));
        Activity search = next();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }
}
