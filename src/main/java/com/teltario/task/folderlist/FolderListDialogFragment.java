/*
 * Shows one of three folder dialogs, chosen by the "dialog_type" argument: 1 asks for a new folder
 * name, 2 renames the folder given by "folder_name" and "folder_uri", and 3 confirms deletion of
 * the folder at "folder_uri". Pressing OK passes the work to TaskSaveService by starting it with
 * an intent built by that service. For the two text dialogs the fragment listens to its own
 * EditText and enables OK only while the text is non-empty. The type and a first-resume flag go
 * into the saved state, so a recreated fragment does not redo the initial button setup.
 */
package com.teltario.task.folderlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

public class FolderListDialogFragment extends DialogFragment implements TextWatcher {

    /**
     * True until the add dialog has run its first onResume; it is saved and restored, so disabling
     * OK for an empty field happens once per dialog, not on every recreation.
     */
    private boolean mIsFirstCreate = true;
    /**
     * -1 means the type is not yet known; onCreateDialog sets it from the arguments and onResume
     * compares it to 1.
     */
    private int mDialogType = -1;

    /**
     * Only attaches args: callers must put "dialog_type" there, plus "folder_name" and
     * "folder_uri" for rename, or "folder_uri" for delete.
     */
    public static FolderListDialogFragment newInstance(Bundle args) {
        FolderListDialogFragment fragment = new FolderListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the field defaults stay; after recreation both values come
        // back from onSaveInstanceState.
        if (savedInstanceState != null) {
            mIsFirstCreate = savedInstanceState.getBoolean("mIsFirstCreateKey");
            mDialogType = savedInstanceState.getInt("DialogType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AlertDialog's buttons exist only once it has been shown, which DialogFragment does in
        // onStart, so the empty add dialog disables OK here rather than in onCreateDialog; rename
        // starts with text, so its OK stays enabled.
        if(mIsFirstCreate && mDialogType == 1) {
            onEnableProceedButtons(false);
            mIsFirstCreate = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsFirstCreateKey", mIsFirstCreate);
        outState.putInt("DialogType", mDialogType);
    }

    /**
     * Creates the dialog
     *
     * @param savedInstanceState Last saved instance state of the fragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // A missing key reads as 0, which matches no case, so the method returns a null dialog.
        mDialogType = args.getInt("dialog_type");

        AlertDialog dialog = null;

        switch (mDialogType) {
            case 1:
                final View addFolderView = LayoutInflater.from(getActivity()).inflate(R.layout.edittext_only, null);
                final EditText addFolderEditText = (EditText) addFolderView.findViewById(R.id.input_field);
                addFolderEditText.addTextChangedListener(this);
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.add_folder)
                        .setView(addFolderView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                String s = addFolderEditText.getText().toString();
                                // An empty name starts no service, and the dialog still closes.
                                if (!TextUtils.isEmpty(s)) {
                                    Intent intent = TaskSaveService.createNewFolderIntent(getActivity(), 1L, s, null,
                                            TaskActivity.class, "selectFolder");
                                    getActivity().startService(intent);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();
                break;
            case 2:
                final View editFolderView = LayoutInflater.from(getActivity()).inflate(R.layout.edittext_only, null);
                final EditText editFolderEditText = (EditText) editFolderView.findViewById(R.id.input_field);
                final String currentFolderLabel = args.getString("folder_name");
                // The text is set before the watcher is attached, so the pre-filled name does not
                // run afterTextChanged while the dialog is still being built.
                editFolderEditText.setText(currentFolderLabel);
                editFolderEditText.addTextChangedListener(this);
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rename)
                        .setView(editFolderView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newFolderLabel = editFolderEditText.getText().toString();
                                // Only a non-empty name that differs from the current one is sent;
                                // for example, current "Work" and typed "Work" closes the dialog
                                // without starting the rename service.
                                if (!TextUtils.isEmpty(newFolderLabel) && !currentFolderLabel.equals(newFolderLabel)) {
                                    Intent renameFolderIntent = TaskSaveService.createRenameFolderIntent(getActivity(), (Uri) args.getParcelable("folder_uri"),
                                            newFolderLabel);
                                    getActivity().startService(renameFolderIntent);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).create();
                break;
            case 3:
                // A plain confirmation with no input field, so no watcher is attached and OK is
                // never disabled.
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.delete_folder_confirmation_title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(R.string.delete_folder_confirmation_msg)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Delete runs on OK with no further check; the folder is
                                // identified only by the "folder_uri" argument.
                                Intent intent = TaskSaveService.createDeleteFolderIntent(getActivity(),
                                        (Uri) args.getParcelable("folder_uri"),
                                        TaskActivity.class, "deleteFolder");
                                getActivity().startService(intent);
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit in either text dialog: clearing the field to "" disables OK, and
        // typing one character enables it again.
        if(!TextUtils.isEmpty(s)) {
            onEnableProceedButtons(true);
        } else {
            onEnableProceedButtons(false);
        }
    }

    private void onEnableProceedButtons(boolean flag) {
        // getDialog() is null before the dialog exists; the cast relies on all three cases
        // building an AlertDialog.
        if (getDialog() != null) {
            Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            button.setEnabled(flag);
        }
    }
}
