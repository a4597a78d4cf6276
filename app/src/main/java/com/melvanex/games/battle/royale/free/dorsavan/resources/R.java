package com.melvanex.games.battle.royale.free.dorsavan.resources;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}
        public static int keep = 0x7f0f0005;
    }
}
