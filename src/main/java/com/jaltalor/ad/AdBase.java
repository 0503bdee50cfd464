/*
 * Base for the ad objects that AdManager drives. It holds each ad's slot name and placement id,
 * its request and display state, its timing fields, and text scraped from its view. Subclasses
 * implement loading, showing, hiding and the state queries. getAdDetail fills adContent, which
 * AdManager includes in the show report.
 */
package com.jaltalor.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AdBase {
    /**
     * Shared by all ads; AdApi overwrites it with the server's data.v10 on a 200 reply.
     */
    public static long coolTime = 30 * 1000;
    public String adPosName, adPosId;                    //广告id名和id
    protected long updateInterval = 30 * 1000; //广告更新间隔
    protected int reqState = 0;                         //广告平台请求状态
    protected boolean ready;                            //广告准备显示
    protected boolean show;                             //广告已显示
    protected AdCallback showCallback;                  //广告回调
    protected long lastUpdateTime;
    protected long reqSucceedTime;
    protected long lastCloseTime;
    protected long expireTime;
    public static long bannerLastCloseTime;
    public static long intersLastCloseTime;
    public static long nativeLastCloseTime;
    protected String adContent,adTitle;

    protected abstract void load(boolean autoShow, AdCallback adCallback);

    public abstract void show(AdCallback adCallback);

    public abstract void update();

    public abstract void hide();

    public abstract void destroy();

    public abstract boolean isShow();

    public abstract boolean isReady();

    public abstract boolean isExpired();

    /**
     * Walks the view tree depth first and joins every non-empty TextView text with "|||", so texts
     * "A" then "B" give "A|||B". It appends to adContent without clearing it, so text from an
     * earlier call stays unless the caller resets it. A null top-level view sets adContent to an
     * empty string.
     */
    protected void getAdDetail(View view){
        if(view==null){
            adContent="";
            return;
        }
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup)view;
            int count = viewGroup.getChildCount();
            for(int i=0;i<count;i++){
                View child = viewGroup.getChildAt(i);
                if(child instanceof TextView){
                    String tmp = ((TextView)child).getText().toString();
                    if(!TextUtils.isEmpty(tmp)){
                        if(TextUtils.isEmpty(adContent)){
                            adContent=tmp;
                        }else{
                            adContent+="|||"+tmp;
                        }
                    }
                }
                // Recursing into every child reaches nested layouts; a child that is not a
                // ViewGroup returns at once.
                getAdDetail(child);
            }
        }
    }
}
