package com.evrovan.androidtool.engine.boot;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the added loaders one after another, in the order they were added; a failing loader does
 * not stop the others.
 */
public class Bootstrapper implements Runnable {

    private final List<Loader> mLoaders = new ArrayList<Loader>();

    public synchronized void addLoader(Loader loader) {
        if (loader != null) {
            mLoaders.add(loader);
        }
    }

    @Override
    public void run() {
        List<Loader> loaders;
        synchronized (this) {
            loaders = new ArrayList<Loader>(mLoaders);
        }
        for (Loader loader : loaders) {
            try {
                loader.load();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
