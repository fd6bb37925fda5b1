/*
 * Stand-in for Amazon APS's DTBAdSize (not the real SDK): a slot's width, height and slot id;
 * DTBVideo is the video form of the same.
 */
package com.amazon.device.ads;

public class DTBAdSize {

    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    String getSlotUUID() {
        return slotUUID;
    }

    public static class DTBVideo extends DTBAdSize {

        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
