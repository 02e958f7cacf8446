/*
 * Builds one of three folder dialogs from its arguments. A "dialog_type" of 1 gives add, 2 gives
 * rename and 3 gives delete confirmation, and each positive button is bound to the matching
 * listener. For the add and rename types, the fragment also watches the text field and enables OK
 * only while it holds text. isFirstCreate and dialogType are saved across recreation, so the
 * initial disabling of OK happens only once.
 */
package com.teltario.task.folderlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.teltario.task.R;

public final class FolderDialogFragment extends DialogFragment implements
        TextWatcher {

    /**
     * Stays true until the add dialog's OK button is first disabled in onResume.
     */
    private boolean isFirstCreate;
    private int dialogType;

    public static FolderDialogFragment newInstance(Bundle arguments) {
        FolderDialogFragment f = new FolderDialogFragment();
        f.setArguments(arguments);
        return f;
    }

    public FolderDialogFragment() {
        isFirstCreate = true;
        dialogType = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isFirstCreate = savedInstanceState.getBoolean("mIsFirstCreateKey");
            dialogType = savedInstanceState.getInt("DialogType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add dialog opens empty, so OK starts disabled. The flag keeps a recreated dialog
        // from disabling OK again when it already holds restored text.
        if (isFirstCreate && dialogType == 1) {
            setPositiveButtonEnabled(false);
            isFirstCreate = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("mIsFirstCreateKey", isFirstCreate);
        savedInstanceState.putInt("DialogType", dialogType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // dialogType is read again from the arguments every time the dialog is built, so it
        // overrides any restored value.
        dialogType = args.getInt("dialog_type");
        final Activity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        EditText inputText = null;
        switch (dialogType) {
            case 1:
                View addContent = inflater.inflate(R.layout.edittext_only, null);
                inputText = (EditText) addContent.findViewById(R.id.input_field);
                inputText.addTextChangedListener(this);
                builder.setTitle(R.string.add_folder)
                        .setView(addContent)
                        .setPositiveButton(android.R.string.ok,
                                new AddFolderListener(this, inputText,
                                        context));
                break;
            case 2:
                View editContent = inflater.inflate(R.layout.edittext_only, null);
                inputText = (EditText) editContent.findViewById(R.id.input_field);
                String folderName = args.getString("folder_name");
                inputText.setText(folderName);
                // The watcher is attached after setText, so the prefilled name does not trigger
                // afterTextChanged. Rename's OK therefore starts enabled.
                inputText.addTextChangedListener(this);
                builder.setTitle(R.string.rename)
                        .setView(editContent)
                        .setPositiveButton(android.R.string.ok,
                                new RenameFolderListener(this, inputText,
                                        folderName, context, args));
                break;
            case 3:
                builder.setTitle(R.string.delete_folder_confirmation_title)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setMessage(R.string.delete_folder_confirmation_msg)
                        .setPositiveButton(android.R.string.ok,
                                new DeleteFolderListener(this, context, args));
                break;
            // Any other type produces a dialog with only the Cancel button, which closes it
            // without action.
            default:
                break;
        }
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "A" enables OK and deleting it again disables OK.
        if (!TextUtils.isEmpty(s)) {
            setPositiveButtonEnabled(true);
        } else {
            setPositiveButtonEnabled(false);
        }
    }

    private void setPositiveButtonEnabled(boolean enabled) {
        // getDialog is null before the dialog exists, and in that case the call does nothing.
        if (getDialog() != null) {
            ((AlertDialog) getDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setEnabled(enabled);
        }
    }
}
