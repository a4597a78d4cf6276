/*
 * Keeps a fixed, ordered table of thirteen app entries and hands it out through one eagerly
 * created instance. The table is built once when the class initializes, and getApps returns it on
 * every call, so every reader sees the same entries in the same order. Each entry pairs two
 * package-style names with a short key and a list of alternative names. Some alternative lists
 * hold a value more than once, such as "colorbynumber" in the colorbynumber entry.
 */
package com.beltatia.platform.services.deviceinfo;

import com.beltatia.platform.api.deviceinfo.WildlifeApp;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The fixed catalog of the apps the device-info report knows about.
 */
public final class WildlifeAppsCatalog {

    /**
     * The only instance; the constructor is private.
     */
    public static final WildlifeAppsCatalog INSTANCE = new WildlifeAppsCatalog();
    /**
     * Built once during class initialization. Every getApps call returns this same list object.
     */
    private static final List<WildlifeApp> apps;

    /**
     * Static fields initialize in textual order, so INSTANCE is created here before the static
     * block below assigns apps. The constructor must not read apps, because it would see null at
     * that point.
     */
    private WildlifeAppsCatalog() {

    }

    /**
     * Code outside this class can only reach INSTANCE after class initialization has finished, and
     * that includes the static block. So any outside caller gets the filled list, never null.
     */
    public List<WildlifeApp> getApps() {
        // Hands back the shared field itself with no per-call work. The cost of building the table
        // is paid once, during class initialization.
        return apps;
    }

    static {
        // Each entry takes four values, and the fourth is a list. In some entries the first two
        // strings are equal and in others they differ. The list's first element always repeats the
        // third argument.
        apps = CollectionsKt.listOf(new WildlifeApp[] {
                new WildlifeApp(
                        "com.beltatia.merge.animal.sanctuary",
                        "com.beltatia.merge.animal.sanctuary",
                        "flamingo",
                        CollectionsKt.listOf("flamingo")
                ),
                new WildlifeApp(
                        "com.fungames.blockcraft",
                        "com.fungames.blockcraft",
                        "blockcraft",
                        CollectionsKt.listOf(new String[] {"blockcraft", "BlockCraft"})
                ),
                new WildlifeApp(
                        "com.fungames.colorbynumber",
                        "com.tfgco.apps.coloring.free.color.by.number",
                        "colorbynumber",
                        CollectionsKt.listOf(new String[] {"colorbynumber", "colorbynumberfungamesforfree", "colorbynumber"})
                ), new WildlifeApp(
                        "com.fungames.colorfy",
                        "com.fungamesforfree.colorfy",
                        "colorfy",
                        CollectionsKt.listOf(new String[] {"colorfy", "colorfy", "colorfyfungamesforfree"})
                ), new WildlifeApp(
                        "com.fungames.flightpilot",
                        "com.fungames.flightpilot",
                        "flight-pilot",
                        CollectionsKt.listOf("flight-pilot")
                ), new WildlifeApp(
                        "com.beltatia.merge.slot.gilded.gardens",
                        "com.beltatia.merge.slot.gilded.gardens",
                        "gilded-gardens",
                        CollectionsKt.listOf("gilded-gardens")
                ), new WildlifeApp(
                        "com.fungames.colorfybynumber",
                        "com.tfgco.games.coloring.free.paint.by.number",
                        "paintbynumber",
                        CollectionsKt.listOf(new String[] {"paintbynumber", "paintbynumberfungamesforfree", "paintbynumber"})
                ), new WildlifeApp(
                        "com.beltatia.skywarriors",
                        "com.beltatia.jet.airplane.games.sky.warriors",
                        "sky-warriors",
                        CollectionsKt.listOf(new String[] {"sky-warriors", "skywarriors"})
                ), new WildlifeApp(
                        "com.fungames.sniper3d",
                        "com.fungames.sniper3d",
                        "sniper3d",
                        CollectionsKt.listOf(new String[] {"sniper3d", "s3d17958337"})
                ), new WildlifeApp(
                        "com.beltatia.suspects",
                        "com.beltatia.free.online.games.suspects",
                        "suspects",
                        CollectionsKt.listOf("suspects")
                ), new WildlifeApp(
                        "com.fungames.tennisclash",
                        "com.tfgco.games.sports.free.tennis.clash",
                        "tennisclash",
                        CollectionsKt.listOf(new String[] {"tennisclash", "tennisclash"})
                ), new WildlifeApp(
                        "com.fungames.battletanksbeta",
                        "com.fungames.battletanksbeta",
                        "war-machines",
                        CollectionsKt.listOf(new String[] {"war-machines", "warmachines"})
                ), new WildlifeApp(
                        "com.fungames.battleroyale",
                        "com.melvanex.games.battle.royale.free.dorsavan",
                        "dorsavan",
                        CollectionsKt.listOf("dorsavan")
                )
        });
    }

}
