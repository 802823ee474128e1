package com.tormerio.app.framework.activity;

import android.support.v7.app.AppCompatActivity;

import net.vallara.common.session.SessionFacade;

/**
 * Base activity: reports its start and stop to the session library, so the app's session begins
 * with the first visible activity and ends after the last one.
 */
public class HSActivity extends AppCompatActivity {

    private boolean backPressed;

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
        SessionFacade.onActivityStart(this);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionFacade.onActivityStop(this, backPressed);
        backPressed = false;
    }
}
