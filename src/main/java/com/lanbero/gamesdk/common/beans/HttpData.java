/*
 * The generic envelope that PostRequest parses each reply into; the listener's type argument, such
 * as HttpData of LoginData, decides what data becomes. data stays null when the reply omits it.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * Every reply of the SDK's server: meta (errCode 0 for success, message) and data.
 */
public class HttpData<T> {
    private Meta meta;
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Nested and static, so fastjson can build it without an HttpData instance.
     */
    public static class Meta {
        private int errCode;
        private String message;

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
