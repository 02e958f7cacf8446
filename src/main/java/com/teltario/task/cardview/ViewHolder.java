/*
 * Caches the child views of one inflated task card so getView finds them once at inflation, and
 * keeps in item the entry most recently bound to that card.
 */
package com.teltario.task.cardview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.utility.TaskItemEntry;

final class ViewHolder {
    TextView title;
    TextView subtitle;
    TextView description;
    TextView laterTime;
    TextView dueDate;
    TextView recurrenceRule;
    View contentContainer;
    View appNameDivider;
    TextView laterAppName;
    ImageView image;
    ImageView completeCheckbox;
    ImageView importanceButton;
    ImageView editButton;
    FrameLayout selectorOverlay;

    TaskItemEntry item;
}
