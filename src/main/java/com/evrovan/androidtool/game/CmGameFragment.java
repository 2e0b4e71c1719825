/*
 * Hosts a GameView inside a SafeBaseFragment and acts as the listener for six callback interfaces.
 * When the view is created, safeInitData runs init once. init binds the GameView to the activity
 * and passes this fragment to a_2.a once per interface, then a_2.b is called. Callbacks turn game
 * clicks and ad actions into GamePingback reports, broadcast ACTION_GAME_EXIT when a game exits,
 * and only log the rest. onSafeDestroy calls six further a_2 methods after the base teardown.
 */
package com.evrovan.androidtool.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.b_2;
import com.cmcm.cmgame.c_2;
import com.cmcm.cmgame.d_2;
import com.cmcm.cmgame.e_2;
import com.cmcm.cmgame.f_2;
import com.cmcm.cmgame.g_2;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;
import com.evrovan.androidtool.fragment.SafeBaseFragment;

public class CmGameFragment extends SafeBaseFragment implements b_2, c_2, d_2, e_2, f_2, g_2 {
    private static final String TAG = "CmGameFragment";
    private GameView gameView;
    /**
     * Guards safeInitData so that setup and the a_2.b call run at most once per fragment instance,
     * even if onSafeViewCreated runs again.
     */
    private boolean isInit = false;


    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_cmgame;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onSafeViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
        super.onSafeViewCreated(view, savedInstanceState);
        safeInitData(view);
    }


    private void init(View root) {
        Log.d(TAG, "init() called with: root = [" + root + "] getActivity = [" + getActivity() + "]");
        // With no attached activity the GameView is left unbound and nothing is passed to a_2, but
        // the caller has already set isInit.
        if (getActivity() != null) {
            gameView = (GameView) root.findViewById(R.id.gameView);
            gameView.a(getActivity());
            com.cmcm.cmgame.a_2.a((b_2) this);
            com.cmcm.cmgame.a_2.a((g_2) this);
            com.cmcm.cmgame.a_2.a((d_2) this);
            com.cmcm.cmgame.a_2.a((c_2) this);
            com.cmcm.cmgame.a_2.a((e_2) this);
            com.cmcm.cmgame.a_2.a((f_2) this);
        }
        Log.d(TAG, "init() called end");
    }

    @Override
    public void gameClickCallback(String s, String s1) {
        GamePingback.reportGameClick(s,s1, "game_tab");
    }

    @Override
    public void onGameAccount(String s) {
        Log.d(TAG, "onGameAccount() called with: s = [" + s + "]");
    }

    @Override
    public void onGameAdAction(String gameId, int adType, int adSourcePlace, String adSourceName) {
        // An adSourceName equal to the literal compared here is reported as "TT"; any other name,
        // null included, is reported as "GDT".
        GamePingback.reportGameAd(gameId,adType,adSourcePlace,"穿山甲".equals(adSourceName)?"TT":"GDT");
    }

    @Override
    public void gameExitInfoCallback(String s) {
        Log.d(TAG, "gameExitInfoCallback() called with: s = [" + s + "]");
        // The exit is announced as an ACTION_GAME_EXIT broadcast sent through the MobileTools
        // instance, so receivers need no reference to this fragment.
        MobileTools.getInstance().sendBroadcast(new Intent(UpdateNotifyCenter.ACTION_GAME_EXIT));
    }

    @Override
    public void onGameListReady() {
        Log.d(TAG, "onGameListReady() called");
    }

    @Override
    public void gamePlayTimeCallback(String s, int i) {
        Log.d(TAG, "gamePlayTimeCallback() called with: s = [" + s + "], i = [" + i + "]");
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        com.cmcm.cmgame.a_2.e();
        com.cmcm.cmgame.a_2.f();
        com.cmcm.cmgame.a_2.h();
        com.cmcm.cmgame.a_2.i();
        com.cmcm.cmgame.a_2.g();
        com.cmcm.cmgame.a_2.j();

    }

    public void safeInitData(View root) {
        if (!isInit) {
            isInit = true;
            init(root);
            com.cmcm.cmgame.a_2.b();
        }
    }


}
