/*
 * Gathers the position names, ad ids and report keys used across the ad code, and builds VfSlot
 * requests for splash, banner, full-screen and reward placements. The nested GameVideoSlots
 * singleton reads its own public String constants by reflection to list the game video positions.
 * FeedAdHandler checks that list when it enforces daily show limits.
 */
package com.evrovan.androidtool.ad;

import com.bykv.vk.openvk.VfSlot;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdSlots {
    public static final String SPLASH = "splash";

    public static final String CLEAN_AD_ID = "441";

    public static final String CLEAN_REPORT = "report_clean";

    public static final String INSTALL_AD_ID = "4635";

    public static final String INSTALL_REPORT = "report_install";

    public static final String LOCK_AD_ID = "5997";

    public static final String LOCK_REPORT = "report_lock";

    public static final String BOOT_SCREEN = "boot_screen";
    public static final String PERSONAL_CENTER = "personal_center";

    public static final String DETAIL_PAGE = "detail_page";

    public static final String CLEAN_CACHE = "clean_cache";

    public static final String DISCOVERY_FIRST = "discovery_first";
    public static final String DISCOVERY_SECOND = "discovery_second";
    public static final String DISCOVERY_THIRD = "discovery_third";
    public static final String DISCOVERY_FOURTH = "discovery_fourth";
    public static final String DISCOVERY_FIFTH = "discovery_fifth";
    public static final String DISCOVERY_SIXTH = "discovery_sixth";
    public static final String DISCOVERY_SEVENTH = "discovery_seventh";
    public static final String DISCOVERY_EIGHTH = "discovery_eighth";
    public static final String DISCOVERY_NINTH = "discovery_ninth";
    public static final String DISCOVERY_TENTH = "discovery_tenth";
    public static final String DOWNLOAD_LIST = "download_list";

    public static final int ORIENTATION_VERTICAL = 1;
    public static final int REWARD_AMOUNT = 3;

    /**
     * Asks for one ad with an accepted image size of 640 by 320. createBannerSlot builds the same
     * request with the builder calls in another order.
     */
    public static VfSlot createSplashSlot(String adSlot) {
        return new VfSlot.Builder()
                .setCodeId(adSlot)
                //支持deepLink的开关
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build();
    }

    public static VfSlot createBannerSlot(String adSlot) {
        return new VfSlot.Builder()
                .setCodeId(adSlot)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .build();
    }


    /**
     * Requests a portrait ad (ORIENTATION_VERTICAL, 1) at 1080 by 1920 and sets no ad count.
     */
    public static VfSlot createFullScreenSlot(String codeId) {
        return new VfSlot.Builder()
                .setCodeId(codeId)
                //支持deepLink的开关
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ORIENTATION_VERTICAL)
                .build();
    }

    /**
     * Adds reward settings to the full-screen request: an amount of REWARD_AMOUNT (3), the given
     * user id and a fixed media extra string.
     */
    public static VfSlot createRewardSlot(String codeId, String userId) {
        return new VfSlot.Builder()
                .setCodeId(codeId)
                //支持deepLink的开关
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币")
                .setRewardAmount(REWARD_AMOUNT)
                .setUserID(userId)
                .setMediaExtra("media_extra")
                .setOrientation(ORIENTATION_VERTICAL)
                .build();

    }

    public static class GameVideoSlots {

        public static final String GAME_VIDEO_1 = "game_video_1";
        public static final String GAME_VIDEO_2 = "game_video_2";
        public static final String GAME_VIDEO_3 = "game_video_3";
        public static final String GAME_VIDEO_4 = "game_video_4";
        public static final String GAME_VIDEO_5 = "game_video_5";

        /**
         * Private, so getFields skips it and it never lists itself.
         */
        private List<String> slotIds = new ArrayList<>();

        // collects the values of all public String constants above
        public GameVideoSlots() {
            try {
                // getFields returns the public fields in no particular order, so slotIds has no
                // guaranteed ordering.
                Field[] fields = getClass().getFields();
                for (int i = 0; i < fields.length; i++) {
                    // Reading the static fields through this works because the receiver is ignored
                    // for statics. A public field of another type would throw ClassCastException
                    // here, and the catch below does not handle that.
                    String gameId = (String)fields[i].get(this);
                    slotIds.add(gameId);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the held list itself, so a caller that changes it changes what every later
         * caller sees.
         */
        public List<String> getSlotIds() {
            return slotIds;
        }


        /**
         * The holder class creates the instance once, when getInstance first touches it, through
         * JVM class initialization.
         */
        private static class SingletonHolder{
            private static GameVideoSlots instance = new GameVideoSlots();
        }
        public static GameVideoSlots getInstance(){
            return AdSlots.GameVideoSlots.SingletonHolder.instance;
        }
    }
}
