/*
 * Registers every subclass fragment with the EventCollectionManager singleton while it is
 * attached, and unregisters it on detach, each time after the framework call.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyrorel.verity.utils.EventCollectionManager;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventCollectionManager.getInstance().attachFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventCollectionManager.getInstance().detachFragment(this);
    }
}
