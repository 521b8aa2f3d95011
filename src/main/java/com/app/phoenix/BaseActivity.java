package com.app.phoenix;

/**
 * The base of every screen but the homepage: RootActivity under the name the screens use.
 */
public class BaseActivity extends RootActivity {
}
