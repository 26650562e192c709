package com.gartenix;

import android.content.Intent;
import android.os.Bundle;

import com.gartenix.utils.BonusSlotsFacebook;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's start: the engine runs the game's JavaScript, which calls BonusSlotsFacebook.
 */
public class NewAppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as Android requires, so the bridge is handed an activity
        // that is already set up.
        super.onCreate(savedInstanceState);
        // Must run before any other method of BonusSlotsFacebook.
        BonusSlotsFacebook.bSonActivityCreate(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without it no login callback is ever reached.
        BonusSlotsFacebook.bSonActivityResult(requestCode, resultCode, data);
    }
}
