package com.evrovan.androidtool.interfaces;

/** Names the modules that report back through ModuleCallback. */
public interface ModuleLayer {
    enum Module {
        SPLASH
    }
}
