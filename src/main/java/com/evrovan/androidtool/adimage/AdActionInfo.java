package com.evrovan.androidtool.adimage;

/** What an ad click hit and what it does; values line up with AdConstants.AdClickType. */
public class AdActionInfo {

    public enum AdActionTarget {
        Big(0),
        Small(1);
        private int value;

        AdActionTarget(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AdActionKind {
        Download(0),
        H5(1),
        Dial(2),
        Browser(3),
        DeepLink(4);
        private int value;

        AdActionKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
