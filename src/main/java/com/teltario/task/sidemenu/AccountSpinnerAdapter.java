/*
 * Fills the account spinner of the add-list screen from a cursor whose columns follow the
 * activity's account projection (id, name, type, color). Each row shows a color swatch, the
 * account name and an account type label.
 */
package com.teltario.task.sidemenu;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.Map;

/**
* Adapter for the account spinner.
*/
final class AccountSpinnerAdapter extends ResourceCursorAdapter{
    final SideMenuAddFolderActivity activity;
    private Context mContext;
    private final Map<String, AuthenticatorDescription> accountDescriptions;

    public AccountSpinnerAdapter(SideMenuAddFolderActivity activity,
            Cursor cursor,
            boolean autoRequery){
      // The base adapter gets the application context, not the activity, for inflating rows.
      super(activity.getApplicationContext(), R.layout.simple_spinner_item, cursor, autoRequery);

      this.activity = activity;
      mContext = activity.getApplicationContext();
      // The authenticator map is loaded once here and reused for every row's type label.
      accountDescriptions = TaskUtils.getAuthenticatorMap(mContext);
      // Open dropdown rows use their own layout, separate from the row shown in the closed
      // spinner.
      setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor){
      // Column 2 is account_type, and a row with no type returns without being bound.
      String accountType = cursor.getString(2);
      if (accountType == null)
        return;

      String accountName;
      // Accounts of the built-in package show the localized default name instead of column 1.
      if (TaskUtils.isAsusPackage(accountType)) {
        accountName = context.getString(R.string.default_account_name);
      } else {
        // Column 1 is account_name, and a null name also leaves the row unbound.
        accountName = cursor.getString(1);
      }
      if (accountName == null)
        return;

      ImageView colorView = (ImageView) view.findViewById(R.id.account_color);
      TextView nameView = (TextView) view.findViewById(R.id.account_name);
      TextView typeView = (TextView) view.findViewById(R.id.account_type);

      // Column 3 is account_color, applied as a tint over the swatch image.
      colorView.setColorFilter(cursor.getInt(3));
      nameView.setText(accountName);
      // The built-in package gets the default type label, and other types get a label looked up in
      // the authenticator map.
      typeView.setText((TaskUtils.isAsusPackage(accountType)) ?
          activity.getString(R.string.default_account_type) : TaskUtils.getAccountTypeLabel(mContext,
        accountType, accountDescriptions));
    }
}
