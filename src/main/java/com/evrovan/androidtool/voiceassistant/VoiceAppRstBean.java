package com.evrovan.androidtool.voiceassistant;

import java.util.List;

/** The assistant's answer to a question (its messages, empty when nothing matched) and where an app answer's "more" button leads. */
public class VoiceAppRstBean {

    public List<ChatMsgBean> list;

    /** type "cate" opens the category in cate, type "search" searches keyword. */
    public static class MoreInfo {
        public String type;
        public CateInfo cate;
        public String keyword;
    }

    /** A category path: level one (type), two (group) and three (tag); deeper levels may be null. */
    public static class CateInfo {
        public CateItem one;
        public CateItem two;
        public CateItem three;
    }

    public static class CateItem {
        public int id;
        public int parentId;
        public String name;
    }
}
