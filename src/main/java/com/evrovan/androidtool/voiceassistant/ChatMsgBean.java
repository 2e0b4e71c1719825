package com.evrovan.androidtool.voiceassistant;

import com.evrovan.androidtool.model.AppEntityBean;

import java.util.List;

/**
 * One message of the assistant chat. type: 0 pending input, 1 recognised input, 2 answer with apps,
 * 3 answer with a menu, 4 answer with tags, -1 error answer (see VoiceChatAdapter).
 */
public class ChatMsgBean {

    public int type;

    /** The input text or the answer text. */
    public String msg;

    /** Second line of a tag answer; empty when none. */
    public String msg2;

    public long msgTime;

    public List<AppEntityBean> appList;

    public VoiceAppRstBean.MoreInfo moreInfo;

    public List<MenuBean> menuList;

    /** Menu style of a menu answer. */
    public int mode;

    public List<String> tagList;
}
