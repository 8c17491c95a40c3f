package com.anchorfree.kaboom.analytics;

public class Keys {

    /**
     * Screen names that events are filed under.
     */
    public static class Screens {
        public static final String SPLASH = "Splash";
        public static final String MAIN = "Main";
        public static final String CHANNELS = "Channels";
        public static final String TEXT = "Text";
        public static final String EDIT_MESSAGE = "EditMessage";
        public static final String MESSAGE = "Message";
        public static final String SET_NAME = "SetName";
        public static final String PREVIEW_PHOTO = "PreviewPhoto";
        public static final String KABOOMS = "Kabooms";
        public static final String GALLERY = "Gallery";
    }
}
