/*
 * Base screen for user-center lists: it wraps a subclass layout in a shared frame with back and
 * edit buttons, a title and a bottom delete menu, and runs the edit mode those lists share.
 * Subclasses call setContentView, which builds the frame and wires the buttons. Edit mode can be
 * entered only once the subclass has set adapter. The bottom menu's visibility is the edit-mode
 * state: applyTheme flips it, and onKeyUp, the left button and isEditing read it. selectedIds
 * collects ids reported through ActivitySelectionListener and drives the delete label.
 */
package com.alnedex.xiaozhi.user.biz.ui;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.BaseActivity;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.user.biz.a.SelectableAdapter;
import com.alnedex.xiaozhi.user.biz.b.SelectionListener;
import com.alnedex.xiaozhi.widget.swipeback.SlidingLayout;

import java.util.ArrayList;

public class UserCenterBaseActivity extends BaseActivity {
    protected CommonLog log = LogFactory.createLog();
    protected TextView rightButton = null;
    protected TextView titleView = null;
    protected TextView deleteNumView = null;
    protected TextView deleteButton = null;
    /**
     * Holds the ids of the currently selected rows. initViews creates it only if a subclass has
     * not already set it.
     */
    protected ArrayList<Long> selectedIds = null;
    protected SelectableAdapter adapter = null;
    /**
     * Created in initViews only when null, so a subclass can supply its own before calling
     * setContentView.
     */
    protected UserCenterBaseActivity.ActivitySelectionListener selectionListener = null;
    protected LinearLayout contentLayout = null;
    private ImageButton leftButton = null;
    private LinearLayout bottomMenu = null;
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(-11751344);
    private SlidingLayout slidingLayout;

    public UserCenterBaseActivity() {
    }

    /**
     * The given layout is not the activity's root. The shared base layout is set first, and the
     * given layout is inflated into its content area, filling it (-1 is MATCH_PARENT for both
     * dimensions). Fields set in initViews stay null until this call.
     */
    public void setContentView(int layoutResId) {
        super.setContentView(R.layout.user_center_base_layout);
        View rootView = findViewById(R.id.user_center_layout_root);
        this.contentLayout = (LinearLayout) rootView.findViewById(R.id.user_center_layout);
        View userCenterLayout = this.getLayoutInflater().inflate(layoutResId, null);
        this.contentLayout.addView(userCenterLayout, -1, -1);
        this.initViews(rootView);
    }

    private void initViews(View rootView) {
        this.leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);
        this.rightButton = (TextView) rootView.findViewById(R.id.right_btn);
        this.titleView = (TextView) rootView.findViewById(com.facebook.R.id.title);
        this.bottomMenu = (LinearLayout) rootView.findViewById(R.id.user_center_botton_menu);
        this.deleteNumView = (TextView) rootView.findViewById(R.id.user_center_delete_num);
        this.deleteButton = (TextView) rootView.findViewById(R.id.user_center_delete_btn);
        this.rightButton.setVisibility(View.VISIBLE);
        if (this.selectedIds == null) {
            this.selectedIds = new ArrayList<>();
        }

        UserCenterBaseActivity.ButtonClickListener clickListener = new UserCenterBaseActivity.ButtonClickListener();
        this.leftButton.setOnClickListener(clickListener);
        this.rightButton.setOnClickListener(clickListener);
        if (this.selectionListener == null) {
            this.selectionListener = new UserCenterBaseActivity.ActivitySelectionListener();
        }
        // This is the sliding layout whose sliding view applyTheme enables and disables.
        slidingLayout =  new SlidingLayout(this);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // back key leaves edit mode while the bottom menu is shown
        if (keyCode == KeyEvent.KEYCODE_BACK && this.bottomMenu.getVisibility() == View.VISIBLE) {
            // Returning true consumes the key, so the activity does not also close.
            this.applyTheme();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    /**
     * Toggles edit mode. Entering shows the menu with a slide-up animation, changes the button
     * label to cancel, puts the adapter into edit mode, reserves 44 dp at the bottom of the
     * content and disables the sliding view. Leaving reverses each step.
     */
    protected void applyTheme() {
        if (View.GONE == this.bottomMenu.getVisibility()) {
            this.bottomMenu.setVisibility(View.VISIBLE);
            this.bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            this.rightButton.setText(R.string.cancel);
            this.adapter.setEditMode(true);
            this.contentLayout.setPadding(0, 0, 0, DensityUtils.dp2px(this, 44.0F));
            this.contentLayout.requestLayout();
            this.updateDeleteButton();

            slidingLayout.getSlidingView().setEnable(false);
        } else {
            this.bottomMenu.setVisibility(View.GONE);
            this.bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
            this.rightButton.setText(R.string.edit);
            this.adapter.setEditMode(false);
            // Cleared together with the adapter's item flags so that the count and the check marks
            // agree the next time edit mode is entered.
            this.selectedIds.clear();
            this.contentLayout.setPadding(0, 0, 0, 0);
            this.contentLayout.requestLayout();
            this.updateDeleteButton();
            slidingLayout.getSlidingView().setEnable(true);

        }

    }

    @SuppressLint({"StringFormatMatches"})
    private void updateDeleteButton() {
        String deleteLabel = this.getResources().getString(R.string.user_center_select_delete);
        if (this.selectedIds.size() != 0) {
            deleteLabel = deleteLabel + "(" + String.valueOf(this.selectedIds.size()) + ")";

            deleteButton.setTextColor(ContextCompat.getColor(this, XZAplication.getInstance().nightMode ? R.color.base_theme_color_night : R.color.base_theme_color));
        } else {

            deleteButton.setTextColor(ContextCompat.getColor(this, XZAplication.getInstance().nightMode ? R.color.theme_assist_text_night_color : R.color.theme_assist_text_color));
        }
        this.deleteButton.setText(deleteLabel);
    }
    protected boolean isEditing() {
        return this.bottomMenu.getVisibility() == View.VISIBLE;
    }

    private class ButtonClickListener implements View.OnClickListener {
        private ButtonClickListener() {
        }

        /**
         * The right button toggles edit mode but only logs while adapter is null. The left button
         * leaves edit mode if it is active and otherwise closes the screen.
         */
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.right_btn:
                    if (UserCenterBaseActivity.this.adapter == null) {
                        UserCenterBaseActivity.this.log.i("The baseAdapter is null !!!");
                        return;
                    }

                    UserCenterBaseActivity.this.applyTheme();
                    break;
                case R.id.left_btn:
                    if (UserCenterBaseActivity.this.bottomMenu.getVisibility() == View.VISIBLE) {
                        UserCenterBaseActivity.this.applyTheme();
                    } else {
                        UserCenterBaseActivity.this.finish();
                    }
            }

        }
    }

    /**
     * Keeps selectedIds and the delete label in step with row selection changes.
     */
    protected class ActivitySelectionListener implements SelectionListener {
        public void onItemSelected(long id) {
            UserCenterBaseActivity.this.selectedIds.add(id);
            UserCenterBaseActivity.this.updateDeleteButton();
        }

        public void onItemDeselected(long id) {
            // Deselecting an id that is not in the list does nothing, not even a label refresh.
            if (UserCenterBaseActivity.this.selectedIds.contains(id)) {
                // Boxing the id makes this call remove(Object) rather than remove(int), which
                // would treat the id as a position.
                UserCenterBaseActivity.this.selectedIds.remove(Long.valueOf(id));
                UserCenterBaseActivity.this.updateDeleteButton();
            }

        }
    }
}
