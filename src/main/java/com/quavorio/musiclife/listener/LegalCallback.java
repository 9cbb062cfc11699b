package com.quavorio.musiclife.listener;

/**
 * Told when the legal dialog is closed; value is LegalDialogHelper.RESULT_ACCEPTED once the user
 * has accepted the terms.
 */
public interface LegalCallback {
    void onLegalResult(int value);
}
