package br.liveo.interfaces;

import android.view.Menu;

/** Stand-in for the navigation drawer library's menu callback (its 2.x API is not served here). */
public interface OnPrepareOptionsMenuLiveo {
    void onPrepareOptionsMenu(Menu menu, int position, boolean visible);
}
