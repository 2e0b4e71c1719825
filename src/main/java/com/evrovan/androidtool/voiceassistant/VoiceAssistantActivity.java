package com.evrovan.androidtool.voiceassistant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.speech.SpeechRecognizer;

/**
 * Assistant chat: the user's spoken or typed request is shown as a message and answered by the
 * server. Tapping an earlier request or a suggested tag asks again.
 */
public class VoiceAssistantActivity extends BaseActivity {

    private static final String SOURCE = "voice_assistant";
    private static final int MSG_TAG_CLICKED = 106;
    private static final int MSG_INPUT_CLICKED = 4096;

    private VoiceChatAdapter mAdapter;
    private RecyclerView mChatList;
    private EditText mInput;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == MSG_TAG_CLICKED || msg.what == MSG_INPUT_CLICKED) && msg.obj instanceof String) {
                ask((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_assistant);
        setTitle("语音助手");
        mChatList = (RecyclerView) findViewById(R.id.voice_chat_list);
        mChatList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VoiceChatAdapter(this, mHandler, SOURCE);
        mChatList.setAdapter(mAdapter);
        mInput = (EditText) findViewById(R.id.voice_input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendInput();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.voice_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInput();
            }
        });
        findViewById(R.id.voice_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeechRecognizer.stop();
                mAdapter.removeLastPendingMessage();
                listen();
            }
        });
        TextView help = new TextView(this);
        help.setGravity(Gravity.CENTER);
        help.setText(R.string.voice_guide_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoiceAssistantActivity.this, VoiceGuideActivity.class));
            }
        });
        mAdapter.setFooterView(help);
        addMessage(VoiceChatAdapter.TYPE_ANSWER_INFO, "你好，想找什么应用或游戏？告诉我名字就行。");
        listen();
    }

    private void sendInput() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mInput.setText("");
        ask(text);
    }

    /** A pending input (type 0) waits for the recognizer, whose result becomes the question. */
    private void listen() {
        addMessage(VoiceChatAdapter.TYPE_INPUT, null);
        SpeechRecognizer.start(new SpeechRecognizer.Listener() {
            @Override
            public void onResult(String text) {
                mAdapter.replaceLastMessage(text);
                if (!TextUtils.isEmpty(text)) {
                    request(text);
                }
            }
        });
    }

    private void ask(String question) {
        SpeechRecognizer.stop();
        mAdapter.removeLastPendingMessage();
        // 1: the user's recognised or typed request.
        addMessage(1, question);
        request(question);
    }

    /** The server's answer is shown as its messages; an empty answer shows the error answer, which offers the guide. */
    private void request(String question) {
        NetworkRequest.get(AppConstants.voiceAnswerUrl + "question=" + Uri.encode(question), VoiceAppRstBean.class,
                new Response.Listener<VoiceAppRstBean>() {
                    @Override
                    public void onResponse(VoiceAppRstBean answer) {
                        if (answer == null || answer.list == null || answer.list.isEmpty()) {
                            addMessage(VoiceChatAdapter.TYPE_ANSWER_ERROR, getString(R.string.voice_answer_empty));
                            return;
                        }
                        for (ChatMsgBean message : answer.list) {
                            message.msgTime = System.currentTimeMillis();
                        }
                        mAdapter.addMessages(answer.list);
                        mChatList.scrollToPosition(mAdapter.getItemCount() - 1);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        addMessage(VoiceChatAdapter.TYPE_ANSWER_ERROR, getString(R.string.m_main_error));
                    }
                }, false);
    }

    private void addMessage(int type, String text) {
        ChatMsgBean message = new ChatMsgBean();
        message.type = type;
        message.msg = text;
        message.msgTime = System.currentTimeMillis();
        mAdapter.addMessage(message);
        mAdapter.notifyDataSetChanged();
        mChatList.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Override
    protected void onDestroy() {
        SpeechRecognizer.stop();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
