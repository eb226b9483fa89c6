/*
 * Shows a fixed message telling the user that the live class forum activates only once they join a
 * batch. A support contact, read from Firebase Remote Config under the key paid_user, is spliced
 * into that message.
 */
package com.quavodor.modules.ana.controller.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;

public class NoBatchFoundForUserFragment extends Fragment {
    private TextView tvBatchNotFound;

    public static NoBatchFoundForUserFragment newInstance() {
        return new NoBatchFoundForUserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_batch_found_for_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvBatchNotFound = view.findViewById(R.id.tvBatchNotFound);
        // The contact is read each time the view is created, so it reflects whichever Remote
        // Config values are active at that moment.
        String supportContact = FirebaseRemoteConfig.getInstance().getString("paid_user");
        tvBatchNotFound.setText("The Live Class Forum will activate once you are added to a live class batch. Please contact our support at " + supportContact + " or email us at support@tutoring.example for further assistance.");
    }
}
