/*
 * Keeps MarqueeView instances grouped by an integer position, so callers can stop, resume or
 * release all marquees of one position, or release every group at once. Each view is listed once
 * per position. Releasing a position drops its group, so later stop or resume calls for it do
 * nothing until views are added again.
 */
package com.evrovan.androidtool.view;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * MarqueeView回收器，MarqueeViews管理器
 *
 */

public class MarqueeViewPool {

    private SparseArray<List<MarqueeView>> marqueeViews = new SparseArray<>();
    
    public void addMarquee(MarqueeView mv, int position) {
        // Null views are ignored, and a view already in the group is not added twice.
        if (mv == null) return;
        List<MarqueeView> marquees = marqueeViews.get(position);
        if (marquees == null) {
            marquees = new ArrayList<>();
            marquees.add(mv);
            marqueeViews.put(position, marquees);
        } else if ( !marquees.contains(mv) ) {
            marquees.add(mv);
        }
    }

    public void stopMarquees(int position) {
        List<MarqueeView> marquees = marqueeViews.get(position);
        if (marquees == null) return;
        // An exception from one view ends the loop and is otherwise ignored, so the later views in
        // that group are skipped.
        try{
            for(MarqueeView mv : marquees) mv.stopMarquee();
        } catch (Exception e) {

        }
        
    }

    public void releaseMarquees(int position) {
        List<MarqueeView> marquees = marqueeViews.get(position);
        if (marquees == null) return;
        try{
            for(MarqueeView mv : marquees) {
            mv.stopMarquee();
            mv.removeAllViews();
        }
        } catch (Exception e) {

        }
        
        // The group is emptied and its key removed even when a view threw.
        marquees.clear();
        marqueeViews.delete(position);
    }

    public void releaseAll(){
        int size = marqueeViews.size();
        for(int i=0 ; i<size; i++){
            List<MarqueeView> marquees = marqueeViews.valueAt(i);
            if (marquees != null) {
                try{
                    for(MarqueeView mv : marquees){
                    mv.stopMarquee();
                    mv.removeAllViews();
                }
                } catch (Exception e) {

                }
                
                marquees.clear();
            }
        }
        // Each group is cleared inside the loop and the array only afterwards, so the indexes stay
        // valid while iterating.
        marqueeViews.clear();
    }

    public void resumeMarquees(int position) {
        List<MarqueeView> marquees = marqueeViews.get(position);
        if (marquees == null) return;
        try{
            for(MarqueeView mv : marquees){
            mv.startMarquee(false);
        }
        } catch (Exception e) {

        }
        
    }
}
