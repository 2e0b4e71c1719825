package com.evrovan.androidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.account.PersonalCenterActivity;
import com.evrovan.androidtool.fragment.AppTabFragment;
import com.evrovan.androidtool.fragment.CategoryFragment;
import com.evrovan.androidtool.fragment.SliderMenuFragmentNew;
import com.evrovan.androidtool.game.CmGameFragment;
import com.evrovan.androidtool.game.CmGameHelper;
import com.evrovan.androidtool.navtabmanager.TabInfoManager;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.voiceassistant.VoiceAssistantActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: bottom bar, tabs, title bar buttons and leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private FragmentActivity main;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void openMainScreen() throws Exception {
        AppRun.consented();
        main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 1000);
    }

    private View tab(int index) {
        return main.getWindow().getDecorView().findViewWithTag("tabbar:" + index);
    }

    private Fragment shownAfterClicking(int index, Class<?> expected) throws Exception {
        tab(index).performClick();
        Fragment[] shown = new Fragment[1];
        AppRun.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().isShown()) {
                    shown[0] = f;
                }
            }
            return expected.isInstance(shown[0]);
        }, 15000);
        return shown[0];
    }

    @Test
    public void bottomBarSwitchesBetweenTheTabs() throws Exception {
        String[] names = main.getResources().getStringArray(CmGameHelper.isCmGameEnabled()
                ? R.array.tab_have_game_names : R.array.tab_names);
        int manage = names.length - 1;
        for (int i = 0; i < names.length; i++) {
            TextView name = tab(i).findViewById(R.id.tab_name);
            assertNotEquals("tab " + i + " has a visible text colour", 0, name.getCurrentTextColor());
        }
        Fragment game = shownAfterClicking(0, AppTabFragment.class);
        assertTrue(game instanceof AppTabFragment);
        assertTrue(game.getArguments().getBoolean("is_game_tab"));
        Fragment category = shownAfterClicking(1, CategoryFragment.class);
        assertTrue(category instanceof CategoryFragment);
        assertEquals(3495, category.getArguments().getInt("category_type"));
        if (CmGameHelper.isCmGameEnabled()) {
            assertTrue(shownAfterClicking(2, CmGameFragment.class) instanceof CmGameFragment);
        }
        assertTrue(shownAfterClicking(manage, SliderMenuFragmentNew.class) instanceof SliderMenuFragmentNew);
        assertTrue(shownAfterClicking(0, AppTabFragment.class) instanceof AppTabFragment);
    }

    @Test
    public void titleBarButtonsOpenTheirScreens() {
        main.findViewById(R.id.search_prompt).performClick();
        assertEquals(SearchActivity.class.getName(), nextScreen());
        main.findViewById(R.id.btn_voice_assistant).performClick();
        assertEquals(VoiceAssistantActivity.class.getName(), nextScreen());
        main.findViewById(R.id.left_icon).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), nextScreen());
    }

    private String nextScreen() {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void manageTabEntriesOpenTheirScreens() throws Exception {
        String[] names = main.getResources().getStringArray(CmGameHelper.isCmGameEnabled()
                ? R.array.tab_have_game_names : R.array.tab_names);
        Fragment manage = shownAfterClicking(names.length - 1, SliderMenuFragmentNew.class);
        int[] entries = {R.id.manage_download, R.id.manage_update, R.id.manage_apk, R.id.manage_clean,
                R.id.manage_setting};
        for (int id : entries) {
            manage.getView().findViewById(id).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            assertFalse(next.getComponent().getClassName() + " stays open", screen.isFinishing());
        }
    }

    @Test
    public void backTwiceLeavesTheApp() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("the first back only warns", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabManagerBuildsItsDefaultTabs() {
        TabInfoManager manager = TabInfoManager.getInstance();
        assertEquals(3, manager.getNavDrawables().size());
        assertEquals(4, manager.getPinnedDrawables().size());
        int[] selected = {android.R.attr.state_selected};
        assertNotEquals(manager.createNavColors().get(0).getColorForState(selected, 0),
                manager.createNavColors().get(0).getDefaultColor());
    }
}
