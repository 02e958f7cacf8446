/*
 * Drives the floating add button and the quick-add menu it opens. On the first tap, showAddMenu
 * builds the menu items from the platform's voice and SMS capability flags. With one item it opens
 * the task editor directly; otherwise it creates a popup holding a FloatingActionMenu and posts
 * ExpandFabRunnable to expand it and show the tips, which appear until closed once.
 * onContactPicked turns a picked contact into task values that SaveTaskRunnable saves off the main
 * thread, and onClick routes clicks from the button, the menu background and the tips close
 * button.
 */
package com.teltario.task.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.task.R;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.later.LaterCallbackData;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.BitmapUtils;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class QuickAddController implements View.OnClickListener {
    /**
     * Column order matters: onContactPicked reads index 0 as the number, 1 as the display name,
     * and 2 as the alternative name used when 1 is empty.
     */
    private static final String[] contactProjection = {CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE, ContactsContract.Data.CONTACT_ID};
    /**
     * Null until the first showAddMenu call builds it; showQuickAddTips and createFloatingMenu
     * iterate it, so they must only run after that call.
     */
    List<IconMenuItem> quickAddItems;
    /**
     * Created by createFloatingMenu and reused for later shows; it is null before that, which
     * isFloatingMenuShowing treats as not showing.
     */
    PopupWindow floatingMenuPopup;
    /**
     * Replaced by a new PopupWindow each time the tips are shown; null until then.
     */
    PopupWindow quickAddTipsPopup;
    View floatingActionView;
    FloatingActionMenu floatingActionMenu;
    /**
     * Built on the first popup show and reused afterwards, so it keeps the width and height
     * computed on that first show.
     */
    private Runnable expandRunnable;
    /**
     * Starts true, matching the button's untranslated position; setFabVisible animates only when
     * the requested value differs.
     */
    private boolean fabVisible = true;
    final Activity mActivity;
    private final Resources mResources;
    private final TaskSelectionInfo selectionInfo;
    private final TaskRefreshListener listener;
    int mThemeColor;
    private ImageView floatingAddButton;

    /**
     * Starts a phone-number picker with the given request code only when some activity resolves
     * the intent; otherwise nothing happens and no result will arrive.
     */
    static void pickPhoneContact(QuickAddController controller, int requestCode) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("vnd.android.cursor.dir/phone_v2");
        if(intent.resolveActivity(controller.mActivity.getPackageManager()) != null) {
            controller.mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Does nothing once the show_quick_add_tips preference has been set to false, which the close
     * button does; the default is true, so the tips keep showing until they are closed.
     */
    static void showQuickAddTips(QuickAddController controller, int width, int height) {
        if(PreferenceHelper.getBoolean(controller.mActivity, "show_quick_add_tips", true)) {
            View tipsView = LayoutInflater.from(controller.mActivity).inflate(R.layout.quick_add_tips, null);
            final Iterator<IconMenuItem> iterator = controller.quickAddItems.iterator();
            // Reveals the icon and label row for each item actually in the menu and tints the icon
            // with the theme color; rows for absent items stay as the layout inflates them.
            while (iterator.hasNext()) {
            	ImageView imageView;
                switch(iterator.next().iconRes) {
                  case R.drawable.fab_add_call_later:
                    imageView = (ImageView)tipsView.findViewById(R.id.quick_add_call_icon);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(controller.mThemeColor);
                    tipsView.findViewById(R.id.quick_add_call_text).setVisibility(View.VISIBLE);
                    break;
                  case R.drawable.fab_add_normal_task:
                    imageView = (ImageView)tipsView.findViewById(R.id.quick_add_normal_icon);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(controller.mThemeColor);
                    tipsView.findViewById(R.id.quick_add_normal_text).setVisibility(View.VISIBLE);
                    break;
                  case R.drawable.fab_add_sms_later:
                    imageView = (ImageView)tipsView.findViewById(R.id.quick_add_sms_icon);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setColorFilter(controller.mThemeColor);
                    tipsView.findViewById(R.id.quick_add_sms_text).setVisibility(View.VISIBLE);
                    break;
                  default:
                    break;
                }
            }
            // Tints the add_button layer of the hint circle with the theme color; because of the
            // casts, the resource must keep a LayerDrawable with a GradientDrawable under that id.
            LayerDrawable layerDrawable = (LayerDrawable)ActivityCompat.getDrawable(controller.mActivity, R.drawable.quick_add_button_hint_circle);
            ((GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.add_button)).setColor(controller.mThemeColor);
            tipsView.findViewById(R.id.add_button_hint).setBackground(layerDrawable);
            tipsView.findViewById(R.id.close).setOnClickListener(controller);
            controller.quickAddTipsPopup = new PopupWindow(tipsView);
            controller.quickAddTipsPopup.setWidth(width);
            controller.quickAddTipsPopup.setHeight(height);
            // Shown with no gravity and zero offsets, at the width and height that
            // ExpandFabRunnable passes in.
            controller.quickAddTipsPopup.showAtLocation(tipsView, 0, 0, 0);
        }
    }

    public QuickAddController(Activity activity, TaskSelectionInfo info, TaskRefreshListener listener) {
        this.mActivity = activity;
        this.mResources = activity.getResources();
        this.selectionInfo = info;
        this.listener = listener;
        this.mThemeColor = TaskUtils.getThemeColor(activity);
        this.floatingAddButton = (ImageView)this.mActivity.findViewById(R.id.floating_add_task_button);
        // The duration persists on the button's animator, so the later translations in
        // setFabVisible reuse it without setting it again.
        this.floatingAddButton.animate().setDuration(200L);
        this.floatingAddButton.setOnClickListener(this);
        this.applyRippleBackground(this.floatingAddButton);
    }

    @Override
    public final void onClick(View view) {
        // R.id.close exists only in the tips layout, and its dismissal also stores false so the
        // tips never reappear; the add button refreshes the listener, if there is one, before
        // showing the menu.
        switch(view.getId()) {
          case R.id.floating_background_view:
            this.toggleFloatingMenu();
            break;
          case R.id.close:
            this.quickAddTipsPopup.dismiss();
            PreferenceHelper.putBoolean(this.mActivity, "show_quick_add_tips", false);
            break;
          case R.id.floating_add_task_button:
            if(this.listener != null) {
                this.listener.refresh();
            }
            this.showAddMenu();
            break;
        }
    }

    public final void setFabVisible(boolean visible) {
        if(this.fabVisible != visible) {
            this.fabVisible = visible;
            ViewPropertyAnimator animator = this.floatingAddButton.animate();
            // Hiding slides the button down by its height plus the margin: a height of 56 and a
            // margin of 16 give 72 pixels; showing returns it to 0.
            int translationY = this.floatingAddButton.getHeight() + this.mResources.getDimensionPixelSize(R.dimen.floating_button_margin);
            if(this.fabVisible) {
                translationY = 0;
            }
            animator.translationY(translationY);
        }
    }

    // Oval background in the theme color; the pressed state uses a darker tone.
    private void applyRippleBackground(ImageView imageView) {
        Drawable drawable;
        // From API 21 a ripple is drawn over the oval; older versions switch between two ovals on
        // the pressed state.
        if(Build.VERSION.SDK_INT >= 21) {
          drawable = new RippleDrawable(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}, new int[]{this.mThemeColor & -1513240}), new ShapeDrawable(new OvalShape()), null);
          ((ShapeDrawable)((RippleDrawable)drawable).getDrawable(0)).getPaint().setColor(this.mThemeColor);
        } else {
          StateListDrawable stateListDrawable = new StateListDrawable();
          ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
          shapeDrawable.getPaint().setColor(this.mThemeColor);
          stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable);
          shapeDrawable = new ShapeDrawable(new OvalShape());
          shapeDrawable.getPaint().setColor(this.mThemeColor & -1513240);
          stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, shapeDrawable);
          drawable = stateListDrawable;
        }
        imageView.setBackground(drawable);
    }

    private void createFloatingMenu() {
        LayoutInflater inflater = LayoutInflater.from(this.mActivity);
        this.floatingActionView = inflater.inflate(R.layout.floating_action_layout, null);
        View backgroundView = this.floatingActionView.findViewById(R.id.floating_background_view);
        backgroundView.setOnClickListener(this);
        this.floatingActionMenu = (FloatingActionMenu)this.floatingActionView.findViewById(R.id.floating_action_menu);
        this.applyRippleBackground(this.floatingActionMenu.getMainButton());
        // The background fades in from alpha 0 to 1 with the expand animation and back out with
        // the collapse, and clicks on the background reach onClick, which collapses the menu.
        this.floatingActionMenu.setExpandPlayTogetherAnimator(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, new float[]{0.0F, 1.0F}));
        this.floatingActionMenu.setCollapsePlayTogetherAnimator(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, new float[]{1.0F, 0.0F}));
        this.floatingActionMenu.setOnFloatingActionMenuListener(new PopupDismissListener(this));
        // Adds one secondary button per item, in list order, tinted with the theme color and wired
        // to that item's click listener.
        for(IconMenuItem item : this.quickAddItems) {
            ImageView imageView = (ImageView)inflater.inflate(R.layout.floating_button_secondary, this.floatingActionMenu, false);
            imageView.setImageResource(item.iconRes);
            imageView.setColorFilter(this.mThemeColor);
            imageView.setOnClickListener(item.clickListener);
            this.floatingActionMenu.addMenuItem(imageView);
        }
        // The popup wraps the whole inflated view; showAddMenu sizes and shows it.
        this.floatingMenuPopup = new PopupWindow(this.floatingActionView);
    }

    public final void showAddMenu() {
        int width = -1;
        // The item list is built once: call-later only when the platform's config_voice_capable
        // resource exists and is true, SMS-later likewise for config_sms_capable, and the normal
        // task item always last.
        if(this.quickAddItems == null) {
            boolean capable;
            List<IconMenuItem> iconMenuItems = new ArrayList<IconMenuItem>();
            int identifier = this.mResources.getIdentifier("config_voice_capable", "bool", "android");
            if(identifier != 0) {
                if(this.mResources.getBoolean(identifier)) {
                    capable = true;
                } else {
                    capable = false;
                }
            } else {
                capable = false;
            }
            if(capable) {
                iconMenuItems.add(new IconMenuItem(R.drawable.fab_add_call_later, new QuickAddCallLaterListener(this)));
            }
            boolean sms_capable = false;
            identifier = this.mResources.getIdentifier("config_sms_capable", "bool", "android");
            if(identifier != 0 && this.mResources.getBoolean(identifier)) {
            	sms_capable = true;
            }
            
            if(sms_capable) {
                iconMenuItems.add(new IconMenuItem(R.drawable.fab_add_sms_later, new QuickAddSmsListener(this)));
            }
            iconMenuItems.add(new IconMenuItem(R.drawable.fab_add_normal_task, new QuickAddTaskListener(this)));
            this.quickAddItems = iconMenuItems;
        }
        // A list of one item, for example on a device with neither flag, skips the menu and opens
        // the editor directly.
        if(this.quickAddItems.size() <= 1) {
            this.openEditTask();
        } else {
            if(this.floatingMenuPopup == null || this.floatingActionView == null) {
                this.createFloatingMenu();
            }
            if(!this.isFloatingMenuShowing()) {
                int height;
                // -1 is the match-parent size for PopupWindow; from API 22 both dimensions stay
                // -1, while older versions copy the colorful layout's current size.
                if(Build.VERSION.SDK_INT >= 22) {
                    height = -1;
                } else {
                    View colorfulLayout = this.mActivity.findViewById(R.id.colorful_layout);
                    width = colorfulLayout.getWidth();
                    height = colorfulLayout.getHeight();
                }
                this.floatingMenuPopup.setWidth(width);
                this.floatingMenuPopup.setHeight(height);
                this.floatingMenuPopup.showAtLocation(this.floatingActionView, 0, 0, 0);
                // Hidden until ExpandFabRunnable runs, which expands the menu before making the
                // view visible again.
                this.floatingActionView.setVisibility(View.GONE);
                if(this.expandRunnable == null) {
                    this.expandRunnable = new ExpandFabRunnable(this, width, height);
                }
                // Posting defers the expansion to a later pass of the main loop, after the popup
                // has been shown.
                this.floatingActionMenu.post(this.expandRunnable);
            }
        }
    }

    public final void toggleFloatingMenu() {
        // While the tips popup is up, a tap only dismisses the tips; otherwise the menu collapses,
        // so floatingActionMenu must exist by then.
        if(this.isTipsShowing()) {
          this.quickAddTipsPopup.dismiss();
        } else {
          this.floatingActionMenu.collapse();
        }
    }

    /**
     * Either popup may still be null; the showing checks skip it in that case.
     */
    public final void dismissPopups() {
        if(this.isTipsShowing()) {
          this.quickAddTipsPopup.dismiss();
        }
        if(this.isFloatingMenuShowing()) {
          this.floatingMenuPopup.dismiss();
        }
    }

    /**
     * Returns true only when the menu popup was showing and toggleFloatingMenu ran, which may
     * dismiss the tips instead of collapsing the menu.
     */
    public final boolean closeFloatingMenuIfOpen() {
        boolean result;
        if(this.isFloatingMenuShowing()) {
            this.toggleFloatingMenu();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final boolean isFloatingMenuShowing() {
        return this.floatingMenuPopup != null && this.floatingMenuPopup.isShowing();
    }

    public final boolean isTipsShowing() {
        return this.quickAddTipsPopup != null && this.quickAddTipsPopup.isShowing();
    }

    final void openEditTask() {
       long defaultFolderId;
       long defaultAccountId;
        Intent intent = new Intent(this.mActivity, EditTaskActivity.class);
        // The current selection's mailbox and account take priority; without a selection, the
        // stored default folder and account are used.
        if(this.selectionInfo != null) {
            defaultFolderId = this.selectionInfo.mMailboxId;
            defaultAccountId = this.selectionInfo.mAccountId;
        } else {
            defaultFolderId = TaskUtils.getDefaultFolderId(this.mActivity);
            defaultAccountId = TaskUtils.getDefaultAccountId(this.mActivity);
        }
        intent.putExtra("folderId", defaultFolderId).putExtra("accountId", defaultAccountId);
        this.mActivity.startActivity(intent);
    }

    /**
     * Saves a call-later (request 200) or SMS-later (request 201) task for the picked contact. A
     * null result URI, or a contact row that cannot be read, does nothing.
     */
    public final void onContactPicked(int requestCode, Intent data) {
        // data must be non-null, as getData is called on it directly.
        Uri uri = data.getData();
        if(uri != null) {
        	String contactNum;
        	String contactName;
        	int taskType = -1;
        	int description = -1;
        	int iconRes = -1;
        	String packageName = "";
        	String contactInfoAction = "";
        	String contactInfoCallbackPrefix = "";
        	
            // A null result, meaning no readable row, leaves menuEntry null and the method returns
            // without saving.
            String[] query = ContentQueryHelper.queryStrings(this.mActivity, uri, contactProjection, null, null);
            MenuEntry menuEntry = null;
            if(query != null) {
                contactNum = query[0];
                contactName = query[1];
                if(TextUtils.isEmpty(contactName)) {
                    contactName = query[2];
                }
                menuEntry = new MenuEntry(this, contactName, contactNum);
            }
            if(menuEntry == null) {
                return;
            }
            boolean cnVer;
            // Request 200 gives task type 1 with a call action and the tel: prefix, and 201 gives
            // type 3 with a sendto action and the smsto: prefix; each picks one of two package
            // names by checkCnContactsApp.
            switch(requestCode) {
              case 200:
                taskType = 1;
                description = R.string.quick_add_call_description;
                iconRes = R.drawable.asus_phone;
                if(AsusDeviceUtils.checkCnContactsApp()) {
                    cnVer = true;
                } else {
                    cnVer = false;
                }
                if(cnVer) {
                 packageName = "com.teltario.cncontacts";
                } else {
                 packageName = "com.teltario.contacts";
                }
                contactInfoAction = "android.intent.action.CALL";
                contactInfoCallbackPrefix = "tel:";
                break;
              case 201:
                taskType = 3;
                description = R.string.quick_add_sms_description;
                iconRes = R.drawable.asus_message;
                if(AsusDeviceUtils.checkCnContactsApp()) {
                    cnVer = true;
                } else {
                    cnVer = false;
                }
                if(cnVer) {
                    packageName = "com.teltario.cnmessage";
                }else{
                 packageName = "com.teltario.message";
                }
                contactInfoAction = "android.intent.action.SENDTO";
                contactInfoCallbackPrefix = "smsto:";
                break;
              default:
                break;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("mailbox_id", 2L);
            contentValues.put("importance", 1);
            contentValues.put("later_time", System.currentTimeMillis());
            // The due date is one day from now, so a pick at 09:00 is due at 09:00 tomorrow; it is
            // stored as a string of milliseconds.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            contentValues.put("due_date", String.valueOf(calendar.getTimeInMillis()));
            // A fresh Calendar is needed so the reminder is one hour from now, not one hour after
            // the due date added above.
            calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            contentValues.put("info_reminder_time_millis", String.valueOf(calendar.getTimeInMillis()));
            // An empty name falls back to the unknown-number title, while the description falls
            // back to the number itself.
            if(TextUtils.isEmpty(menuEntry.name)) {
                contactName = this.mActivity.getString(R.string.task_card_title_unknown_number);
            } else {
                contactName = menuEntry.name;
            }
            contentValues.put("title", contactName);
            contentValues.put("task_type", taskType);
            contentValues.put("description", this.mActivity.getString(description, TextUtils.isEmpty(menuEntry.name) ? menuEntry.number : menuEntry.name));
            contentValues.put("later_package_name", packageName);
            LaterCallbackData laterCallbackData = new LaterCallbackData();
            laterCallbackData.put("later_back_action", contactInfoAction);
            // The callback pairs the action with the prefixed number, so tel: plus 12345 gives
            // tel:12345, and it is stored in its string form.
            laterCallbackData.put("later_back_data", contactInfoCallbackPrefix + menuEntry.number);
            contentValues.put("later_callback", laterCallbackData.toString());
            contentValues.put("subtitle", menuEntry.number);
            // The icon must be a BitmapDrawable for this cast to work; its bitmap is stored as PNG
            // bytes.
            contentValues.put("image", BitmapUtils.toPngBytes(((BitmapDrawable)ActivityCompat.getDrawable(this.mActivity, iconRes)).getBitmap()));
            // The insert runs on AsyncTask's default serial executor, off the main thread.
            AsyncTask.execute(new SaveTaskRunnable(this, contentValues));
        }
    }
}
