package com.evrovan.androidtool.voiceassistant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.search.SearchActivity;

/**
 * Assistant chat: the user's request is shown as a message and answered by searching the store
 * for it. Tapping an earlier request or a suggested tag asks again.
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
        addMessage(VoiceChatAdapter.TYPE_ANSWER_INFO, "你好，想找什么应用或游戏？告诉我名字就行。");
    }

    private void sendInput() {
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mInput.setText("");
        ask(text);
    }

    private void ask(String question) {
        // 1: the user's recognised or typed request.
        addMessage(1, question);
        addMessage(VoiceChatAdapter.TYPE_ANSWER_INFO, "正在为你搜索“" + question + "”");
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("keyword", question);
        startActivity(intent);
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
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
