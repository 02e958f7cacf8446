/*
 * Turns a share from another app into one or more later tasks. The constructor collects the shared
 * stream URIs from either the single or the multiple send form. getItemCount makes one item per
 * stream, or one item for a share with no stream. fillModelFromBundle then fills a model for the
 * item at mItemIndex from the image or the first web link in the text. buildLaterCallback stores a
 * view action on that link or image so the card can reopen it.
 */
package com.teltario.task.later;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.teltario.task.utility.BitmapUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Saves what another app shares (ACTION_SEND / ACTION_SEND_MULTIPLE): text and links as one task,
 * each shared image as a task of its own. Tapping the card views the link or image again.
 */
public final class ShareLaterHandler extends LaterHandlerBySource {

    /**
     * Shared images in the order the sending app gave them. fillModelFromBundle reads the entry at
     * mItemIndex, so that index must stay below the list's size whenever the list is not empty.
     */
    private final ArrayList<Uri> mStreams = new ArrayList<Uri>();

    public ShareLaterHandler(Context context, Intent intent) {
        super(context, intent);
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // Only SEND_MULTIPLE carries a list; any other action reads a single stream, and a
            // missing extra leaves the list empty.
            ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                mStreams.addAll(streams);
            }
        } else {
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                mStreams.add(stream);
            }
        }
    }

    @Override
    protected int getItemCount() {
        // Example: three shared images give three items, while a text or link share with no stream
        // gives one.
        return Math.max(1, mStreams.size());
    }

    @Override
    protected final boolean fillModelFromBundle(LaterTaskModel model) {
        String text = mBundle.getString(Intent.EXTRA_TEXT);
        String subject = mBundle.getString(Intent.EXTRA_SUBJECT);

        model.mTaskType = 5;
        model.mImportance = 1;
        model.mLaterPackageName = mBundle.getString("extra_later_package_name");
        model.mSourcePackageName = model.mLaterPackageName;
        model.mLaterTime = System.currentTimeMillis();
        model.mDescription = text;

        // With no stream, the share counts only if it has text or a subject.
        if (mStreams.isEmpty()) {
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(subject)) {
                return false;
            }
            // Only the first web-URL match in the text is kept as the link. Text without one
            // leaves mLaterData1 null, so buildLaterCallback builds no callback.
            Matcher url = text == null ? null : Patterns.WEB_URL.matcher(text);
            if (url != null && url.find()) {
                model.mLaterData1 = url.group();
            }
        } else {
            Uri stream = mStreams.get(mItemIndex);
            model.mLaterData1 = stream.toString();
            // A stream that cannot be opened yields no task for this item.
            try {
                model.mImage = BitmapUtils.getBitmapBytes(mContext, stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        applyLaterTitle(mContext, model, subject);
        // If the title is still empty after applyLaterTitle, the text becomes the title and is
        // dropped from the description so it is not shown twice.
        if (TextUtils.isEmpty(model.mTitle) && text != null) {
            model.mTitle = text;
            model.mDescription = null;
        }
        return true;
    }

    @Override
    protected final void buildLaterCallback(LaterTaskModel model) {
        if (model.mLaterData1 == null) {
            return;
        }
        LaterCallbackData cData = new LaterCallbackData();
        cData.put("later_back_action", Intent.ACTION_VIEW);
        cData.put("later_back_data", model.mLaterData1);
        if (!mStreams.isEmpty()) {
            // Only image items get the share's MIME type; a link item is viewed by its data alone.
            cData.put("later_back_type", mIntent.getType());
        }
        cData.put("later_back_package", model.mLaterPackageName);
        model.mLaterCallback = cData.toString();
    }
}
