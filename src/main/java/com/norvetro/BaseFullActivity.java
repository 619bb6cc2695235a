package com.norvetro;

import ixbetro.lib.KModelFullActivity;

/**
 * Base of the full-screen making screens.
 */
public class BaseFullActivity extends KModelFullActivity {
}
