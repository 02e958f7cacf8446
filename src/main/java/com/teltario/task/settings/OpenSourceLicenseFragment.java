package com.teltario.task.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.task.R;

/**
 * @see Task
 * is based on the following open source code
 * and are supported by what kind of open source license
 */
public class OpenSourceLicenseFragment extends Fragment {

    /**
     * Static page that only inflates the license layout. It is not attached to the container,
     * because the framework adds the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.open_license_fragment, container, false);
    }
}
