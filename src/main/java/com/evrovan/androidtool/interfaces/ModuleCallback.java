package com.evrovan.androidtool.interfaces;

import com.evrovan.androidtool.entity.ProgressEntry;

/** Result and progress callbacks of a module. */
public interface ModuleCallback {
    void callBack(ModuleLayer.Module moduleName, int resultType, Object result);

    void update(ModuleLayer.Module moduleName, ProgressEntry entry);
}
