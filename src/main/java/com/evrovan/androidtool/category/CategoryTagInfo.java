/*
 * Holds one category tag's fixed identity (entry type, id, parent id, name and whether it is a
 * root) along with a mutable current tab index. The sub-category screen reads and writes that
 * index as its pages change. Instances come only from create, which calls the private constructor.
 */
package com.evrovan.androidtool.category;

final class CategoryTagInfo {

    static CategoryTagInfo create(int entryType,
                                  long tagId,
                                  long parentId,
                                  String tagName,
                                  boolean isRoot) {
        return new CategoryTagInfo(entryType, tagId, parentId, tagName, isRoot);
    }

    private CategoryTagInfo(int entryType,
                            long tagId,
                            long parentId,
                            String tagName,
                            boolean isRoot) {
        this.entryType = entryType;
        this.tagId = tagId;
        this.parentId = parentId;
        this.tagName = tagName;
        this.isRoot = isRoot;
    }

    final int entryType;
    final long tagId;
    final long parentId;
    final String tagName;
    final boolean isRoot;

    private static String[] tabNames = {"SINGLE_TAB_NAME"};
    private static int[] defaultTabIds = {-1};

    /**
     * Starts at 0, so a newly created tag opens on its first page.
     */
    private int currentTabIndex;

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Only negative indexes are rejected; no upper bound is checked here.
     */
    public void setCurrentTabIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Params error. " +
                    "(currentTabIndex < 0 " +
                    "|| currentTabIndex >= mTabIds.length)");
        }
        currentTabIndex = index;
    }
}
