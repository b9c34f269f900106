/*
 * Maps a push type string, ignoring case, to the singleton handler for that type. It returns null
 * for unknown types, and for promotion pushes while the promotion switch is off.
 */
package com.belvalin.push.common.handler;

import com.belvalin.config.PromotionConfig;

public class PushHandlerFactory {

    public static AbstractPushHandler getHandler(String type) {

        // type must be non-null, because every branch calls equalsIgnoreCase on it.
        if (type.equalsIgnoreCase("article")
                || type.equalsIgnoreCase("youtube")) {
            return NewsPushHandler.getInstance();
        }else if (type.equalsIgnoreCase("download")) {
            return  UpdatePushHandler.getInstance();
        }else if (type.equalsIgnoreCase("comment")) {
            return  CommentPushHandler.getInstance();
        }else if (type.equalsIgnoreCase("topic")) {
            return  TopicPushHandler.getInstance();
        }else if (type.equalsIgnoreCase("category")
                || type.equalsIgnoreCase("browser")
                || isPromotionAllowed(type)
                || type.equalsIgnoreCase("activity")) {
            return  DefaultPushHandler.getInstance();
        }


        return null;
    }

    //是否运营推广的推送，如果需要暂时关闭，返回false就行
    private static boolean isPromotionAllowed(String type) {
        // Both conditions must hold: the type is promotion and PromotionConfig's switch is on.
        // Otherwise getHandler falls through to null.
        return type.equalsIgnoreCase("promotion") && PromotionConfig.isPromSwitchOn();
    }
}
