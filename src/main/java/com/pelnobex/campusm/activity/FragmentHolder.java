package com.pelnobex.campusm.activity;

import android.app.Activity;

/**
 * The app's main screen.
 */
public class FragmentHolder extends Activity {
}
