/*
 * Holds one ad event, built through the Builder, with final fields. adItem names the ad, and touch
 * sets all four coordinates at once. build copies the builder's fields as they stand, so
 * coordinates stay 0 without touch, and adItem stays null unless it is given.
 */
package cn.obvalia.common.ad.model;

/**
 * An ad's impression or click, with where the touch went down and up (0 when there was none).
 */
public class AdTrack {
    private final AdItem adItem;
    private final int downX;
    private final int downY;
    private final int upX;
    private final int upY;

    private AdTrack(Builder builder) {
        adItem = builder.adItem;
        downX = builder.downX;
        downY = builder.downY;
        upX = builder.upX;
        upY = builder.upY;
    }

    public static class Builder {
        private AdItem adItem;
        private int downX;
        private int downY;
        private int upX;
        private int upY;

        public Builder adItem(AdItem adItem) {
            this.adItem = adItem;
            return this;
        }

        /**
         * Sets the down and up points together; calling it again overwrites all four.
         */
        public Builder touch(int downX, int downY, int upX, int upY) {
            this.downX = downX;
            this.downY = downY;
            this.upX = upX;
            this.upY = upY;
            return this;
        }

        public AdTrack build() {
            return new AdTrack(this);
        }
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }
}
