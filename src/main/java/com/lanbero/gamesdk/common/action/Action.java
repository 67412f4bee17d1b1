/*
 * A mutable message shared by the game and all modules: requests carry a name, tag and extra, and
 * BaseActionResponse adds meta when it replies.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * A message between the game and the SDK, and between the SDK's modules: a name, the caller's tag,
 * its data and, on replies, the result.
 */
public class Action {
    public String action;
    /**
     * Copied onto the reply, so the caller can match each reply to its request.
     */
    public int tag;
    /**
     * May be null; SafeMap reads it and falls back to defaults.
     */
    public Map<String, Object> extra;
    /**
     * Null on requests, since neither constructor sets it.
     */
    public ActionMeta meta;

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    /**
     * The result of a reply: errCode 0 for success.
     */
    public static class ActionMeta {
        public int errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
