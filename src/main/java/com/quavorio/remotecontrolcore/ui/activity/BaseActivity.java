package com.quavorio.remotecontrolcore.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the remote module's activities.
 */
public class BaseActivity extends AppCompatActivity {
}
