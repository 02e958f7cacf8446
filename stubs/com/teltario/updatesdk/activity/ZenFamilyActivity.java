// Stand-in for the update SDK's app-family page (com.teltario.updatesdk.activity.ZenFamilyActivity).
// The real page lists the maker's apps from its server; this one only shows the page title.
package com.teltario.updatesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.updatesdk.ZenUiFamily;

public class ZenFamilyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ZenUiFamily.getZenUiFamilyTitle());
        TextView text = new TextView(this);
        text.setText(ZenUiFamily.getZenUiFamilyTitle());
        setContentView(text);
    }
}
