/*
 * A plain holder for a notice's content, with no checks, filled by whoever asks for the notice and
 * read by whoever shows it; unset, buttonTp and from read 0, and title and msg read null.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * A notice to show: its title, text, which buttons (buttonTp) and which flow asked for it (from 1: the pay flow).
 */
public class AlertInfo {
    private int buttonTp;
    private String title;
    private String msg;
    private int from;

    public int getButtonTp() {
        return buttonTp;
    }

    public void setButtonTp(int buttonTp) {
        this.buttonTp = buttonTp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
