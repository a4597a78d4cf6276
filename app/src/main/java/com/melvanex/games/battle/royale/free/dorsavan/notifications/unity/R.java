package com.melvanex.games.battle.royale.free.dorsavan.notifications.unity;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int notification_icon = 0x7f080179;
    }
}
