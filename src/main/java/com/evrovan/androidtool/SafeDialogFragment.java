package com.evrovan.androidtool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * DialogFragment that forwards create, resume, dismiss and destroy to onSafe* hooks.
 */
public class SafeDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSafeCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        onSafeResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onSafeDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onSafeDestroy();
    }

    protected void onSafeCreate(Bundle savedInstanceState) {
    }

    protected void onSafeResume() {
    }

    protected void onSafeDismiss(DialogInterface dialog) {
    }

    protected void onSafeDestroy() {
    }
}
