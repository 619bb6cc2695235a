package com.norvetro;

import ixbetro.lib.KModelActivity;

/**
 * Base of the app's screens: the framework activity with its title bar, toasts and preferences.
 */
public class BaseActivity extends KModelActivity {
}
