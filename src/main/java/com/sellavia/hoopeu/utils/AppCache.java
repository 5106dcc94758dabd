/*
 * Holds one PlayService in a single static instance so any page can reach the service bound
 * elsewhere; the static accessors and playExit all act on that same instance.
 */
package com.sellavia.hoopeu.utils;

import com.sellavia.hoopeu.service.PlayService;

/**
 * 全局缓存：语音留言页面绑定的PlayService，其它页面从这里取用
 */
public class AppCache {

    private static final AppCache instance = new AppCache();
    private PlayService playService;

    public static AppCache getInstance() {
        return instance;
    }

    public static PlayService getPlayService() {
        return instance.playService;
    }

    public static void setPlayService(PlayService playService) {
        instance.playService = playService;
    }

    /**
     * 解绑后调用：停止播放并放掉缓存的PlayService
     */
    public void playExit() {
        // The null check makes a second call do nothing.
        if (playService != null) {
            playService.stopPlayVoiceAnimation2();
            playService = null;
        }
    }
}
