/*
 * Groups the enums that tie each ad constant to a fixed integer code, read back through getValue.
 * Other code works with these codes rather than with the constants. AdLoader, for instance, passes
 * a scene's code to its loaders and compares callback values against scene codes, so changing a
 * number changes those comparisons.
 */
package com.evrovan.androidtool.adimage;

public interface AdDefines {

    /**
     * 类型 0：下载 1：着落页 2：拨打电话 3：跳转浏览器 4：跳转应用
     */
    enum AdType {
        /**
         * 下载
         */
        TYPE_DOWNLOAD(0),

        /**
         * 着落页
         */
        TYPE_LANDING_PAGE(1),

        /**
         * 拨打电话
         */
        TYPE_DIAL(2),

        /**
         * 跳转浏览器
         */
        TYPE_BROWSER(3),

        /**
         * 跳转应用
         */
        TYPE_DEEP_LINK(4);

        /**
         * Set explicitly in each constant, so reordering the constants does not change the codes.
         */
        private int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 广告平台：TT-穿山甲，QD-奇点
     */
    enum AdSource {
        /**
         * Codes are given explicitly, so the declaration order does not determine them.
         */
        TT(0), YY(1), QD(2);

        private int value;

        AdSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 清理安装首页流
     */
    enum AdScene {
        /**
         * AdLoader's result handling accepts only the codes of the first three scenes, 0 to 2.
         */
        clean_report(0),        // 清理首页广告
        clean_setup_rec(1),     // 安装首页广告
        clean_setup_other(2),   // 安装首页小图广告
        clean_lock_charge(3),   // 锁屏-充电动画
        clean_lock_common(4);   // 锁屏-静态界面

        private int value;

        AdScene(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 模块 平台：0-清理，1-加速， 2-微信清理，3-手机降温，4-省电管理，5-QQ清理，6-图片压缩
     */
    enum AdModule {
        CLEAN(0),
        ACCELERATE(1),
        WX_CLEAN(2),
        MOBILE_COOL(3),
        BATTERY_MANAGE(4),
        QQ_CLEAN(5),
        PICTURE_COMPRESS(6);

        private int value;

        AdModule(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
