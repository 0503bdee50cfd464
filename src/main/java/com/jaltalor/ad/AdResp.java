package com.jaltalor.ad;

/**
 * The game server's answer to the ad configuration request.
 */
public class AdResp {
    public int code;
    public boolean valid;
    public Data data;

    public static class Data {
        public int v01;     //1: 上报广告状态
        public int v02;     //1: 上报广告位状态
        public int v07;     //【原生4】显示间隔，0为关闭
        public int v08;     //1: 无操作时显示【原生5】
        public long v09;    //原生广告冷却时间(ms)
        public long v10;    //广告冷却时间(ms)
    }
}
