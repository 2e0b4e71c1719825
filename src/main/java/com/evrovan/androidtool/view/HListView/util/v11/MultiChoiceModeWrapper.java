/*
 * Forwards each ActionMode callback to a wrapped MultiChoiceModeListener and adds effects on the
 * list around it. A successful create turns off long-click, and destroy resets the list's choice
 * state and requests a layout. When a check change leaves nothing checked, the mode is finished.
 * setWrappedListener must be called before any callback, because every callback calls
 * wrappedListener directly.
 */
package com.evrovan.androidtool.view.HListView.util.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evrovan.androidtool.view.HListView.AbsHListView;

/**
 * 适用于支持{@link ActionMode}的API等级大于等于11的设备。
 * 该类包装了你的多选择模式监听器：创建ActionMode时禁用长按，当被选中的项都被取消选中时，退出ActionMode，
 * 销毁ActionMode时清除选择并重新布局。
 */
public class MultiChoiceModeWrapper implements MultiChoiceModeListener {

    private AbsHListView listView;
    private MultiChoiceModeListener wrappedListener;

    public MultiChoiceModeWrapper(final AbsHListView pListView) {
        this.listView = pListView;
    }

    public void setWrappedListener(final MultiChoiceModeListener pWrappedListener) {
        this.wrappedListener = pWrappedListener;
    }

    public boolean hasWrappedListener() {
        return wrappedListener != null;
    }

    @Override
    @TargetApi(11)
    public boolean onCreateActionMode(final ActionMode pMode, final Menu pMenu) {
        final boolean result = wrappedListener.onCreateActionMode(pMode, pMenu);
        // Long-click is disabled only when the wrapped listener agrees to create the mode. If it
        // returns false, the list stays long-clickable.
        if (result) {
            listView.setLongClickable(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    @TargetApi(11)
    public boolean onPrepareActionMode(final ActionMode pMode, final Menu pMenu) {
        return wrappedListener.onPrepareActionMode(pMode, pMenu);
    }

    @Override
    @TargetApi(11)
    public boolean onActionItemClicked(final ActionMode pMode, final MenuItem pItem) {
        return wrappedListener.onActionItemClicked(pMode, pItem);
    }

    @Override
    @TargetApi(11)
    public void onDestroyActionMode(final ActionMode pMode) {
        // 让我们的包装监听器首先进行清理。
        wrappedListener.onDestroyActionMode(pMode);

        // The list's handle on the ending mode is dropped before the choices are cleared.
        listView.mChoiceActionMode = null;
 
        // 退出多选模式，清除选择并重新布局。
        listView.clearChoices();
        // mDataChanged and the remembered sync state are set before requestLayout, so the layout
        // pass that follows sees both.
        listView.mDataChanged = true;
        listView.rememberSyncState();
        listView.requestLayout();
        // This restores the long-click that onCreateActionMode turned off.
        listView.setLongClickable(true);
    }

    @Override
    @TargetApi(11)
    public void onItemCheckedStateChanged(final ActionMode pMode, final int pPosition, final long pId, final boolean pChecked) {
        wrappedListener.onItemCheckedStateChanged(pMode, pPosition, pId, pChecked);

        // 如果所有选中的项都被取消选中，只需退出ActionMode。
        final int checkedCount = listView.getCheckedItemCount();
        // The wrapped listener is told first, then the count is read. Unchecking the only checked
        // item leaves 0, which finishes the mode.
        if (checkedCount == 0) {
            pMode.finish();
        }
    }
}
