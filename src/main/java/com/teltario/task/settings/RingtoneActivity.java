/*
 * Lets the user pick the alert sound from two tabs and stores the choice as a URI string under the
 * "preferences_alerts_ringtone" preference. The first tab holds fixed "none" and "default" entries
 * plus the internal notification sounds. The second tab holds internal ringtones and alarms plus
 * all external sounds, and is loaded only once storage read permission is held. Each tab keeps
 * parallel title and URI lists, which are swapped into one RingtoneAdapter whose selected URI is
 * shared by both tabs. Tapping a row previews it on a background thread, with stopRingtone and
 * playRingtone coordinating through the activity's lock and mToneStopped.
 */
package com.teltario.task.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RingtoneActivity extends Activity implements OnClickListener, OnItemClickListener {
    /**
     * Used both when the tab and when the permission button ask for storage access; matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_FOR_MORE = 101;
    /**
     * Bundle key for the selected URI string across recreation; setListView parses it back.
     */
    private static final String KEY_SELECT_MEDIA_URI = "select_media_uri";

    private static final String RINGTONE_SELECTION = MediaStore.Audio.Media.IS_NOTIFICATION + "=1";
    /**
     * The third column is a double-quoted copy of the content URI. SQLite treats a quoted name
     * that matches no column as a string literal, so column 2 of every row returns that base URI.
     * The loops append the row's _ID (index 0) to it, and the title is index 1. For example, _ID
     * 42 becomes the internal content URI followed by /42.
     */
    private static final String[] INTERNAL_COLUMNS = new String[] {
            BaseColumns._ID,
            MediaStore.Audio.Media.TITLE,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"",
            MediaStore.Audio.Media.TITLE_KEY };
    /**
     * Same column layout, queried against external storage.
     */
    private static final String[] EXTERNAL_COLUMNS = new String[] {
            BaseColumns._ID,
            MediaStore.Audio.Media.TITLE,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"",
            MediaStore.Audio.Media.TITLE_KEY };

    /**
     * Internal notification sounds already appear on the first tab through RINGTONE_SELECTION, so
     * this tab only takes internal ringtones and alarms; external storage contributes all three
     * kinds.
     */
    private static final String MORE_INTERNAL_SELECTION = MediaStore.Audio.Media.IS_RINGTONE +
            "=1 OR " + MediaStore.Audio.Media.IS_ALARM + "=1";
    private static final String MORE_EXTERNAL_SELECTION = MediaStore.Audio.Media.IS_NOTIFICATION
            + "=1 OR " + MediaStore.Audio.Media.IS_RINGTONE + "=1 OR " +
            MediaStore.Audio.Media.IS_ALARM + "=1";
    /**
     * Accent color from the current theme, used for the active tab's text and underline and for
     * the permission title.
     */
    private int mThemeColor;

    /**
     * Parallel lists: index i of a title list names the tone at index i of its URI list. The
     * adapter reads both at the same position, so they must be appended in step.
     */
    private ArrayList<String> mRingtoneTitleArray = new ArrayList<>();
    private ArrayList<String> mMoreTitleArray = new ArrayList<>();
    private ArrayList<Uri> mRingtoneUriArray = new ArrayList<>();
    private ArrayList<Uri> mMoreUriArray = new ArrayList<>();

    private Button mRingtoneButton;
    private View mRingtoneButtonLine;
    private Button mMoreButton;
    private View mMoreButtonLine;
    private View mPermissionView;
    private ListView mListView;
    private RingtoneAdapter mListViewAdapter;
    /**
     * One player is reused for every preview; playRingtone resets it before each tone and
     * onDestroy releases it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set by stopRingtone, cleared by a tap, so a tone still queued does not start. This flag and
     * the player are used under this activity's lock, from the main and the background thread.
     */
    private boolean mToneStopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the layout is inflated so the inflated views use it.
        setTheme(TaskUtils.getThemeStyle(this));
        setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.ringtone_dialog));
        // Read before initView, which paints the tab underlines and permission title with it.
        mThemeColor = TaskUtils.getThemeColor(this);
        initActionBar();
        initView();
        // Runs after initView because it uses the list view, tab buttons and permission view found
        // there.
        setListView(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview when the screen leaves the foreground. The flag this sets also cancels
        // a tone that is still queued.
        stopRingtone();
    }

    @Override
    protected void onDestroy() {
        // Holding the lock keeps release from running while the background thread is inside
        // playRingtone. onPause has already run stopRingtone, so mToneStopped is true here, and a
        // playRingtone that runs later returns before touching the released player.
        synchronized (this) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ringtone_menu, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE_FOR_MORE:
                // On grant, the second tab's lists are loaded and shown. On denial, the permission
                // view with its button is made visible.
                if (TaskUtils.isAllGranted(grantResults)) {
                    getMoreTabRingtone();
                    mListViewAdapter.changeList(mMoreTitleArray, mMoreUriArray);
                    mListView.setVisibility(View.VISIBLE);
                    mPermissionView.setVisibility(View.GONE);
                } else {
                    mPermissionView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.ringtone_done:
                // Home and Done both save the selection and fall through to finish, while Cancel
                // only finishes. A null selection is stored as null.
                final Uri uri = mListViewAdapter.getSelectUri();
                PreferenceHelper.putString(this, "preferences_alerts_ringtone",
                        uri == null ? null : uri.toString());
                // fall through
            case R.id.ringtone_cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SELECT_MEDIA_URI, mListViewAdapter.getSelectUri().toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_button_ringtone: {
                stopRingtone();
                // The index is looked up before switching tabs. A result of -1 means the selection
                // belongs to the other tab, and the list then scrolls to the top. For example,
                // with the default entry selected, position is 1.
                int position = mRingtoneUriArray.indexOf(mListViewAdapter.getSelectUri());
                setTabButton(true);
                mListView.setSelection(position != -1 ? position : 0);
                mListViewAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.tab_button_more: {
                stopRingtone();
                int position = mMoreUriArray.indexOf(mListViewAdapter.getSelectUri());
                setTabButton(false);
                mListView.setSelection(position != -1 ? position : 0);
                mListViewAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.permission_button:
                // While the system still offers the rationale, the permission is requested again.
                // Otherwise the user is sent to this app's system details screen to grant it
                // there.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            REQUEST_READ_EXTERNAL_STORAGE_FOR_MORE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails");
                    intent.putExtra("package", getPackageName());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The current tone is stopped first, and only then is mToneStopped cleared under the lock,
        // so this tap's tone can start. A stop that arrives after this point sets the flag again,
        // and the queued tone is skipped.
        stopRingtone();
        final Uri uri = (Uri) mListViewAdapter.getItem(position);
        mListViewAdapter.setSelectUri(uri);
        mListViewAdapter.notifyDataSetChanged();
        synchronized (this) {
            mToneStopped = false;
        }
        // prepare() blocks while the source loads, so playback runs on the AsyncTask pool instead
        // of the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                playRingtone(uri);
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
        }
    }

    private void initView(){
        mRingtoneButton = (Button) findViewById(R.id.tab_button_ringtone);
        mRingtoneButton.setOnClickListener(this);
        mRingtoneButtonLine = findViewById(R.id.tab_button_line_ringtone);
        mRingtoneButtonLine.setBackgroundColor(mThemeColor);

        mMoreButton = (Button) findViewById(R.id.tab_button_more);
        mMoreButton.setOnClickListener(this);
        mMoreButtonLine = findViewById(R.id.tab_button_line_more);
        mMoreButtonLine.setBackgroundColor(mThemeColor);

        mListView = (ListView) findViewById(R.id.ringtone_list);
        mPermissionView = findViewById(R.id.get_permission);
        ((TextView)findViewById(R.id.permission_title)).setTextColor(mThemeColor);
        findViewById(R.id.permission_button).setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setListView(Bundle savedInstanceState) {
        // The cursor is closed by try-with-resources. A null cursor leaves only the two fixed
        // entries.
        try (Cursor cursor = getContentResolver().query(
                     MediaStore.Audio.Media.INTERNAL_CONTENT_URI, INTERNAL_COLUMNS,
                     RINGTONE_SELECTION, null, MediaStore.Audio.Media.TITLE_KEY)) {

            // The first two entries are fixed: "none" maps to Uri.EMPTY and "default" to the
            // system default notification URI, so the default always sits at index 1.
            mRingtoneTitleArray.add(getResources().getString(R.string.ringtone_none_sound));
            mRingtoneTitleArray.add(getResources().getString(R.string.ringtone_default_sound));
            mRingtoneUriArray.add(Uri.EMPTY);
            mRingtoneUriArray.add(Settings.System.DEFAULT_NOTIFICATION_URI);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mRingtoneTitleArray.add(cursor.getString(1));
                    mRingtoneUriArray.add(ContentUris.withAppendedId(
                            Uri.parse(cursor.getString(2)), cursor.getLong(0)));
                }
            }
        }

        // Without read permission the second tab stays empty until onRequestPermissionsResult
        // fills it.
        if (!TaskUtils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getMoreTabRingtone();
        }

        Uri uri;
        // A fresh start reads the stored preference, defaulting to the system notification URI.
        // After recreation, the saved selection is used instead.
        if (savedInstanceState == null) {
            uri = Uri.parse(PreferenceHelper.getString(this, "preferences_alerts_ringtone",
                    Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
        } else {
            uri = Uri.parse(savedInstanceState.getString(KEY_SELECT_MEDIA_URI));
        }

        // A stored tone that is in neither list falls back to the default entry. This guarantees
        // the URI is found in one of the lists, so the position below is never -1.
        if (!mRingtoneUriArray.contains(uri) && !mMoreUriArray.contains(uri)) {
            uri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        // The adapter is created before setTabButton, which hands it the chosen tab's lists. Its
        // lists start null and must be set before setAdapter, because getCount reads them.
        mListViewAdapter = new RingtoneAdapter(this, null, null);

        // A match on the first tab opens that tab. Otherwise the URI is known to be in the second
        // tab's list.
        int position = mRingtoneUriArray.indexOf(uri);
        if (position == -1) {
            setTabButton(false);
            position = mMoreUriArray.indexOf(uri);
        } else {
            setTabButton(true);
        }

        // The selection is set before setAdapter because getView compares every row against it.
        mListViewAdapter.setSelectUri(uri);
        mListView.setAdapter(mListViewAdapter);
        mListView.setSelection(position);
        mListView.setOnItemClickListener(this);
    }

    /**
     * reset() returns the player to the idle state, so setDataSource is allowed whatever the
     * previous state was. An IOException is only logged, and the tone then stays silent. Once
     * stopRingtone has run since the tap (the screen paused or left), nothing plays.
     */
    final synchronized void playRingtone(Uri uri) {
        if (mToneStopped) {
            return;
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and shares the lock with playRingtone. It therefore waits for a tone
     * that is still being prepared, then stops it once it plays.
     */
    private synchronized void stopRingtone() {
        mToneStopped = true;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Swaps the adapter to one tab's lists, colors the active button with the theme color and the
     * other gray, and shows only the active underline. It does not notify the adapter; callers
     * either notify it or attach it afterwards.
     */
    private void setTabButton(boolean isRingtone) {
        if (isRingtone) {
            mListView.setVisibility(View.VISIBLE);
            mPermissionView.setVisibility(View.GONE);
            mListViewAdapter.changeList(mRingtoneTitleArray, mRingtoneUriArray);
            mRingtoneButton.setTextColor(mThemeColor);
            mMoreButton.setTextColor(Color.GRAY);
            mRingtoneButtonLine.setVisibility(View.VISIBLE);
            mMoreButtonLine.setVisibility(View.INVISIBLE);
        } else {
            // The second tab's lists are used if they already have entries or the permission is
            // held. Otherwise permission is requested, and the list stays hidden until the result
            // arrives.
            if (mMoreTitleArray.size() > 0 ||
                    !TaskUtils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mListViewAdapter.changeList(mMoreTitleArray, mMoreUriArray);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        REQUEST_READ_EXTERNAL_STORAGE_FOR_MORE);
                mListView.setVisibility(View.GONE);
            }
            mRingtoneButton.setTextColor(Color.GRAY);
            mMoreButton.setTextColor(mThemeColor);
            mRingtoneButtonLine.setVisibility(View.INVISIBLE);
            mMoreButtonLine.setVisibility(View.VISIBLE);
        }
    }

    private Cursor getInternalCursor() {
        return getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                INTERNAL_COLUMNS, MORE_INTERNAL_SELECTION, null, MediaStore.Audio.Media.TITLE_KEY);
    }

    private Cursor getExternalCursor() {
        // Only a mounted volume, read-write or read-only, is queried; any other state yields null.
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED) ||
                sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    EXTERNAL_COLUMNS, MORE_EXTERNAL_SELECTION, null,
                    MediaStore.Audio.Media.TITLE_KEY);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void getMoreTabRingtone() {
        // MergeCursor skips null cursors, so when external storage is unavailable only internal
        // rows are read. Rows come internal first, then external, each part sorted by title key,
        // and are appended to the lists without clearing them.
        try (Cursor cursor = new MergeCursor(new Cursor[] { getInternalCursor(),
                getExternalCursor() })) {
            while (cursor.moveToNext()) {
                mMoreTitleArray.add(cursor.getString(1));
                mMoreUriArray.add(ContentUris.withAppendedId(Uri.parse(cursor.getString(2)),
                        cursor.getLong(0)));
            }
        }
    }
}
