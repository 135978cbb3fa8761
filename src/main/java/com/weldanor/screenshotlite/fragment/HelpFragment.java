/*
 * A static help screen with two actions: the settings button hands a new SettingsFragment to the
 * same transaction chain the menu screens use with R.id.fragment_container, and the start button
 * builds a home-screen intent.
 */
package com.weldanor.screenshotlite.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weldanor.screenshotlite.R;
import com.weldanor.screenshotlite.activity.MainActivity;
import com.weldanor.screenshotlite.helper.AdsSettingsManager;

public class HelpFragment extends Fragment {
    private View rootView;

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_help, container, false);

        //Setup Firebase Analytics
        AdsSettingsManager.firebaseAnalytics.setCurrentScreen(this.l(), this.getClass().getSimpleName(),
                this.getClass().getSimpleName());

        Button btnSettings = (Button) rootView.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh SettingsFragment on every tap, tagged with MainActivity.TAG like the
                // menu's navigation.
                Fragment fragment = new SettingsFragment();
                l().f()
                        .a()
                        .a(MainActivity.TAG)
                        .b(R.id.fragment_container, fragment)
                        .b();
            }
        });

        Button btnStartNow= (Button) rootView.findViewById(R.id.btnStartNow);
        btnStartNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_MAIN with CATEGORY_HOME resolves to the device's home launcher;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task, leaving this app in the
                // background.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a(startMain);
            }
        });

        return rootView;
    }

}
