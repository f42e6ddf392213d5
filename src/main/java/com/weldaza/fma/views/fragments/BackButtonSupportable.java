package com.weldaza.fma.views.fragments;

/**
 * A fragment that may handle the back key itself before the activity does.
 */
public interface BackButtonSupportable {
    /**
     * Returns true when the press was consumed.
     */
    boolean backButtonPressed();
}
