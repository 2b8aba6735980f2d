/*
 * Mutable holder for a box's reported type, alert mode, and lamp and clock settings. It is the
 * type that box-info callbacks receive. Fields that are never set keep the Java defaults, false or
 * 0.
 */
package com.cynotra.bluetoothble.bean;

public class BoxInfoBean {
    /**
     * The notification decoder sets this to 1 when the box reports type 1 and to 0 otherwise.
     */
    private int deviceType;
    private int beepOrVoice;//蜂鸣器或语音选择:0表示蜂鸣器,1表示语音
    /**
     * When this is false, the decoder leaves lampSwicthOn at false.
     */
    private boolean supportLampSwicthOn;
    private boolean supportBind;
    private boolean lampSwicthOn;
    /**
     * The device-type decoder never sets these two fields or supportBind.
     */
    private boolean boxSupport12Hour;
    private int boxTimeFormat;

    public boolean isLampSwicthOn() {
        return lampSwicthOn;
    }

    public void setLampSwicthOn(boolean lampSwicthOn) {
        this.lampSwicthOn = lampSwicthOn;
    }

    public boolean isBoxSupport12Hour() {
        return boxSupport12Hour;
    }

    public void setBoxSupport12Hour(boolean boxSupport12Hour) {
        this.boxSupport12Hour = boxSupport12Hour;
    }

    public int getBoxTimeFormat() {
        return boxTimeFormat;
    }

    public void setBoxTimeFormat(int boxTimeFormat) {
        this.boxTimeFormat = boxTimeFormat;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getBeepOrVoice() {
        return beepOrVoice;
    }

    public void setBeepOrVoice(int beepOrVoice) {
        this.beepOrVoice = beepOrVoice;
    }

    public boolean isSupportLampSwicthOn() {
        return supportLampSwicthOn;
    }

    public void setSupportLampSwicthOn(boolean supportLampSwicthOn) {
        this.supportLampSwicthOn = supportLampSwicthOn;
    }

    public boolean isSupportBind() {
        return supportBind;
    }

    public void setSupportBind(boolean supportBind) {
        this.supportBind = supportBind;
    }
}
