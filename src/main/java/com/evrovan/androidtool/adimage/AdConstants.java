/*
 * Groups int-coded enums for ad scenes, click actions, tool modules and ad sources; each constant
 * stores the code given to its constructor, and getValue returns it.
 */
package com.evrovan.androidtool.adimage;

public interface AdConstants {
    /**
     * AdLoadManager reads clean_report and the two setup scenes to choose a config key, and it
     * passes getValue to loaders and callbacks as the page number.
     */
    enum CleanScene {
        clean_report(0),
        clean_setup_rec(1),
        clean_setup_other(2),
        clean_lock_charge(3),
        clean_lock_common(4);
        /**
         * In every enum here, codes start at 0 and follow declaration order, so getValue equals
         * ordinal() unless a constant is added out of sequence.
         */
        private int value;

        CleanScene(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //点击行为
    enum AdClickType {
        TYPE_DOWNLOAD(0),
        TYPE_LANDING_PAGE(1),
        TYPE_DIAL(2),
        TYPE_BROWSER(3),
        TYPE_DEEP_LINK(4);
        private int value;

        AdClickType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //工具模块
    enum ToolModule {
        CLEAN(0),
        ACCELERATE(1),
        WX_CLEAN(2),
        MOBILE_COOL(3),
        BATTERY_MANAGE(4),
        QQ_CLEAN(5),
        PICTURE_COMPRESS(6);
        private int value;

        ToolModule(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    //广告来源
    enum AdNetwork {
        TT(0),
        YY(1),
        QD(2),
        GDT(3);
        private int value;

        AdNetwork(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
