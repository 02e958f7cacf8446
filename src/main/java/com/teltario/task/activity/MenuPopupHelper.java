/*
 * Shows overflow menu items in a modal ListPopupWindow anchored to a view and sized to the widest
 * item. Each show builds a new popup and registers this object as its dismiss, key, global-layout
 * and attach-state listener; onDismiss and onViewDetachedFromWindow remove those hooks again.
 * While the popup is open, every layout pass either re-shows it against the anchor or closes it
 * once the anchor is hidden. The width is measured on the first show and reused afterwards.
 */
package com.teltario.task.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.teltario.task.R;
import com.teltario.task.utility.TaskLog;

import java.util.ArrayList;

public final class MenuPopupHelper implements View.OnAttachStateChangeListener, View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener, PopupWindow.OnDismissListener {
    private boolean contentWidthMeasured;
    private int contentWidth;
    private final OverflowMenuAdapter adapter;
    private View anchorView;
    private final Context mContext;
    private int gravity = 0;
    private final int maxContentWidth;
    private ListPopupWindow popupWindow;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Observer this helper added its layout listener to; null means none is recorded, which show
     * checks to avoid adding it twice.
     */
    private ViewTreeObserver viewTreeObserver;

    public MenuPopupHelper(Context context, View view, ArrayList<OverflowMenu> items) {
        mContext = context;
        adapter = new OverflowMenuAdapter(context, items);
        Resources resources = context.getResources();
        // The cap is the larger of half the screen width and the dimension resource; e.g. a
        // 1080-pixel screen and a 280-pixel resource give max(540, 280) = 540.
        maxContentWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.menu_popup_window_dialog_width));
        anchorView = view;
    }

    public final void setAnchorView(View view) {
        anchorView = view;
    }

    // The argument is ignored; the popup is always aligned to Gravity.END
    public final void setGravity(int i) {
        gravity = Gravity.END;
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @TargetApi(19)
    public final boolean show() {
        // Besides being the result, shown supplies the literal true to setModal and
        // contentWidthMeasured; it only turns false when there is no anchor.
        boolean shown = true;
        popupWindow = new ListPopupWindow(mContext);
        popupWindow.setOnDismissListener(this);
        popupWindow.setOnItemClickListener(itemClickListener);
        popupWindow.setAdapter(adapter);
        popupWindow.setModal(shown);
        View view = anchorView;
        if (view != null) {
            boolean addLayoutListener;
            // The layout listener is added only when no observer is recorded; onDismiss clears the
            // field so a later show can register again.
            if (viewTreeObserver == null)
                addLayoutListener = shown;
            else
                addLayoutListener = false;
            viewTreeObserver = view.getViewTreeObserver();
            if (addLayoutListener)
                viewTreeObserver.addOnGlobalLayoutListener(this);
            view.addOnAttachStateChangeListener(this);
            popupWindow.setAnchorView(view);
            // setDropDownGravity exists only from API 19, hence this check and the TargetApi
            // annotation.
            if (Build.VERSION.SDK_INT >= 19)
                popupWindow.setDropDownGravity(gravity);
            if (!contentWidthMeasured) {
                contentWidth = measureContentWidth();
                contentWidthMeasured = shown;
            }
            popupWindow.setContentWidth(contentWidth);
            // The popup may overlap the soft keyboard.
            popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.show();
            // The popup's list view is built during show(), so the key listener can only be
            // attached afterwards.
            popupWindow.getListView().setOnKeyListener(this);
        } else {
            TaskLog.error("MenuPopupHelper",
                    "MenuPopupHelper cannot be used without an anchor");
            shown = false;
        }
        return shown;
    }

    public final void dismiss() {
        if (isShowing())
            popupWindow.dismiss();
    }

    /**
     * Runs whenever the popup closes; it drops the popup reference and unhooks the layout and
     * attach-state listeners from the anchor.
     */
    public final void onDismiss() {
        popupWindow = null;
        if (viewTreeObserver != null) {
            // A ViewTreeObserver that is no longer alive throws when used, so the anchor's current
            // observer is fetched instead.
            if (!viewTreeObserver.isAlive())
                viewTreeObserver = anchorView.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(this);
            viewTreeObserver = null;
        }
        anchorView.removeOnAttachStateChangeListener(this);
    }

    public final boolean isShowing() {
        boolean showing = true;
        if (popupWindow == null || !popupWindow.isShowing())
            showing = false;
        return showing;
    }

    /**
     * Releasing the menu key closes the popup and consumes the event.
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        } else {
            consumed = false;
        }
        return consumed;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Unlike onDismiss, this leaves viewTreeObserver non-null and does not close or clear the
        // popup.
        if (viewTreeObserver != null) {
            if (!viewTreeObserver.isAlive())
                viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    // Widest item view, capped at maxContentWidth
    private int measureContentWidth() {
        FrameLayout parent = null;
        // Both specs are UNSPECIFIED, so each item reports its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int position = 0;
        int maxWidth = 0;
        View view = null;
        int viewType = 0;
        do {
            if (position >= count)
                break;
            // A view is reused only across items of the same view type. OverflowMenuAdapter does
            // not override getItemViewType, so every item reports type 0 and a single view is
            // recycled through the loop.
            int itemType = adapter.getItemViewType(position);
            if (itemType != viewType) {
                viewType = itemType;
                view = null;
            }
            if (parent == null)
                parent = new FrameLayout(mContext);
            view = adapter.getView(position, view, parent);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int width = view.getMeasuredWidth();
            // Measuring stops at the first item that reaches the cap; e.g. with a 540 cap and
            // widths 300 then 600, 540 is returned and later items are skipped. An empty adapter
            // yields 0.
            if (width >= maxContentWidth) {
                maxWidth = maxContentWidth;
                break;
            }
            if (width > maxWidth)
                maxWidth = width;
            position++;
        } while (true);
        return maxWidth;
    }

    @Override
    public final void onGlobalLayout() {
        if (!isShowing())
            return;
        if (anchorView != null && anchorView.isShown()) {
            if (isShowing())
                popupWindow.show();
        } else {
            dismiss();
        }
    }

    /**
     * Only stores the flag in the adapter; rows reflect it the next time getView binds them.
     */
    public final void setNewBadgeVisible(boolean visible) {
        adapter.setZenUpdateAvailable(visible);
    }
}
