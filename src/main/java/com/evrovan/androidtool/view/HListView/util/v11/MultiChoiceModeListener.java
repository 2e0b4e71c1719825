package com.evrovan.androidtool.view.HListView.util.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;

/**
 * The same interface as {@link AbsListView.MultiChoiceModeListener}.
 */
@TargetApi(11)
public interface MultiChoiceModeListener extends ActionMode.Callback {

	/**
	 * See {@link AbsListView.MultiChoiceModeListener#onItemCheckedStateChanged(ActionMode, int, long, boolean)}
	 */
    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
