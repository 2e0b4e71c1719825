package com.evrovan.androidtool.voiceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.category.CategoryActivity;
import com.evrovan.androidtool.search.MultiSearchResultActivity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.speech.SpeechRecognizer;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The voice assistant from the main screen's voice button: spoken and typed questions, the server's answers, the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class VoiceAssistantTest {

    private SliderTabPagerActivity main;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        AppRun.consented();
    }

    private VoiceAssistantActivity openAssistant() {
        main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.btn_voice_assistant).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VoiceAssistantActivity.class, open).setup().get();
    }

    private static List<ChatMsgBean> messages(Activity assistant) {
        RecyclerView list = assistant.findViewById(R.id.voice_chat_list);
        return ((VoiceChatAdapter) list.getAdapter()).getMessages();
    }

    /** Waits for the answer to the question just asked: its messages after the question's row. */
    private static List<ChatMsgBean> answer(Activity assistant, int before) throws Exception {
        assertTrue("answered", AppRun.idleUntil(() -> messages(assistant).size() > before + 1, 10000));
        AppRun.idleUntil(() -> false, 300);
        return messages(assistant).subList(before + 1, messages(assistant).size());
    }

    /** The shown row of a message. */
    private static View row(Activity assistant, int position) throws Exception {
        RecyclerView list = assistant.findViewById(R.id.voice_chat_list);
        list.scrollToPosition(position);
        AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void type(Activity assistant, String question) {
        ((EditText) assistant.findViewById(R.id.voice_input)).setText(question);
        assistant.findViewById(R.id.voice_send).performClick();
    }

    @Test
    public void spokenQuestionIsAnsweredWithAppsMoreAndTags() throws Exception {
        VoiceAssistantActivity assistant = openAssistant();
        List<ChatMsgBean> chat = messages(assistant);
        assertEquals("the recognizer's pending input", VoiceChatAdapter.TYPE_INPUT, chat.get(chat.size() - 1).type);
        int before = chat.size() - 1;
        SpeechRecognizer.hear("Puzzle games");
        List<ChatMsgBean> answer = answer(assistant, before);
        assertEquals(1, chat.get(before).type);
        assertEquals("Puzzle games", chat.get(before).msg);
        assertEquals(VoiceChatAdapter.TYPE_ANSWER_INFO, answer.get(0).type);
        assertEquals(3, answer.get(0).appList.size());
        View apps = row(assistant, before + 1);
        assertEquals(3, ((ViewGroup) apps.findViewById(R.id.linear_list)).getChildCount());
        assertTrue(withText(apps, "Block Garden") != null);
        apps.findViewById(R.id.btn_more).performClick();
        Intent more = shadowOf(assistant).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(10L, more.getLongExtra("key_tag_id", 0));

        // A tag of the answer asks again: its tag's apps, "more" opening that tag.
        assertEquals(VoiceChatAdapter.TYPE_ANSWER_TAG, answer.get(1).type);
        int tagRow = before + 2;
        before = chat.size();
        withText(row(assistant, tagRow), "Words").performClick();
        answer = answer(assistant, before);
        assertEquals("Words", chat.get(before).msg);
        assertEquals(1, answer.get(0).appList.size());
        assertEquals("Word Orchard", answer.get(0).appList.get(0).name);
        row(assistant, before + 1).findViewById(R.id.btn_more).performClick();
        more = shadowOf(assistant).getNextStartedActivity();
        assertEquals(1012L, more.getLongExtra("key_tag_id", 0));
        assertEquals(10L, more.getLongExtra("key_parent_id", 0));

        // A typed name finds its app; "more" opens the search results.
        before = chat.size();
        type(assistant, "Block Garden");
        answer = answer(assistant, before);
        assertEquals(1, answer.size());
        row(assistant, before + 1).findViewById(R.id.btn_more).performClick();
        more = shadowOf(assistant).getNextStartedActivity();
        assertEquals(MultiSearchResultActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("Block Garden", more.getStringExtra("keyword"));

        // Tapping a past question asks it again.
        int asked = AppServer.received("voice/answer").size();
        before = chat.size();
        row(assistant, tagRow - 2).findViewById(R.id.msg_input).performClick();
        answer(assistant, before);
        assertEquals(asked + 1, AppServer.received("voice/answer").size());
        assertEquals("Puzzle games", chat.get(before).msg);
    }

    @Test
    public void helpMenuAndAQuestionThatFindsNothing() throws Exception {
        VoiceAssistantActivity assistant = openAssistant();
        List<ChatMsgBean> chat = messages(assistant);
        int before = chat.size() - 1;
        SpeechRecognizer.hear("help");
        List<ChatMsgBean> answer = answer(assistant, before);
        assertEquals(VoiceChatAdapter.TYPE_ANSWER_MENU, answer.get(0).type);
        ViewGroup menu = row(assistant, before + 1).findViewById(R.id.linear_list);
        assertEquals(2, menu.getChildCount());
        menu.getChildAt(1).performClick();
        Intent results = shadowOf(assistant).getNextStartedActivity();
        assertEquals(MultiSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Scan paper", results.getStringExtra("keyword"));

        // Spoken again: nothing matches, and the error answer offers the guide.
        assistant.findViewById(R.id.voice_speak).performClick();
        before = chat.size() - 1;
        SpeechRecognizer.hear("weather forecast");
        answer = answer(assistant, before);
        assertEquals(1, answer.size());
        assertEquals(VoiceChatAdapter.TYPE_ANSWER_ERROR, answer.get(0).type);
        row(assistant, before + 1).performClick();
        assertEquals(VoiceGuideActivity.class.getName(),
                shadowOf(assistant).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen's voice bubble, kept by its VoiceBubbleManager. */
    private PopupWindow bubble() throws Exception {
        Field manager = SliderTabPagerActivity.class.getDeclaredField("mVoiceBubbleManager");
        manager.setAccessible(true);
        Object bubbles = manager.get(main);
        if (bubbles == null) {
            return null;
        }
        Field popup = VoiceBubbleManager.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        return (PopupWindow) popup.get(bubbles);
    }

    @Test
    public void guideBubbleHidesAndTheHelpOpensTheGuide() throws Exception {
        // No bubble shown since before the server's window opened (the other tests' main screens showed one).
        PreferenceUtil.setVoiceGuideBubbleTimeStamp(0);
        main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        PopupWindow[] bubble = new PopupWindow[1];
        assertTrue("bubble shown in its window", AppRun.idleUntil(() -> (bubble[0] = bubble()) != null
                && bubble[0].isShowing(), 10000));
        assertTrue("hidden after its time", AppRun.idleUntil(() -> !bubble[0].isShowing(), 10000));
        main.findViewById(R.id.btn_voice_assistant).performClick();
        AppRun.idleUntil(() -> false, 1000);
        assertFalse("the voice button does not bring it back", bubble[0].isShowing());

        Intent open = shadowOf(main).getNextStartedActivity();
        VoiceAssistantActivity assistant = Robolectric.buildActivity(VoiceAssistantActivity.class, open).setup().get();
        RecyclerView list = assistant.findViewById(R.id.voice_chat_list);
        row(assistant, list.getAdapter().getItemCount() - 1).performClick();
        Intent guide = shadowOf(assistant).getNextStartedActivity();
        VoiceGuideActivity screen = Robolectric.buildActivity(VoiceGuideActivity.class, guide).setup().get();
        ViewGroup groups = screen.findViewById(R.id.layout_view_container);
        assertTrue("guide listed", AppRun.idleUntil(() -> groups.getChildCount() == 3, 10000));
        List<Map<String, String>> asked = AppServer.received("guide");
        assertEquals("71", asked.get(asked.size() - 1).get("iv"));
        assertTrue(withText(groups.getChildAt(0), "Say an app's name") != null);
        assertTrue(withText(groups.getChildAt(0), "Notes Plus") != null);
        assertTrue(withText(groups.getChildAt(2), "help") != null);
    }
}
