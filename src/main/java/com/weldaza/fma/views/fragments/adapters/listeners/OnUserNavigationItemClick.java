package com.weldaza.fma.views.fragments.adapters.listeners;

/**
 * Told when the user taps an entry of the action bar's navigation list.
 */
public interface OnUserNavigationItemClick {
    /**
     * Receives the tapped entry, the string resource id that names it (e.g. R.string.logout).
     */
    void itemSelected(Integer itemSelected);
}
