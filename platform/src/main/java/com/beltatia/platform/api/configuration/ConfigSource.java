/*
 * Lists the places configuration can come from, each with a wire name used for exchange in place
 * of the constant name. Companion.fromWireName turns a wire name back into a constant by scanning
 * every entry. The static initializer builds the entries and defaultPrecedence, which keeps
 * declaration order: REMOTE, then DISK_CACHE, then BUNDLED_ASSETS.
 */
package com.beltatia.platform.api.configuration;

import com.beltatia.platform.api.PlatformBindingApi;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ConfigSource {
  REMOTE("Remote"),
  DISK_CACHE("DiskCache"),
  /**
   * The wire name here differs from the constant name, so look-ups must use "UnityJsonFiles", not
   * "BundledAssets".
   */
  BUNDLED_ASSETS("UnityJsonFiles");

  public static final Companion Companion;
  private static final EnumEntries $ENTRIES;
  public static final List<ConfigSource> defaultPrecedence;
  private final String wireName;

  private static final ConfigSource[] $values() {
    return new ConfigSource[]{REMOTE, DISK_CACHE, BUNDLED_ASSETS};
  }

  ConfigSource(String wireName) {
    this.wireName = wireName;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  @PlatformBindingApi
  public static void getWireName$annotations() {
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    @PlatformBindingApi
    public final ConfigSource fromWireName(String wireName) {
      wireName.getClass();

      // Linear scan with an exact, case-sensitive match: "DiskCache" gives DISK_CACHE, while
      // "diskcache" or any unknown name runs off the end and returns null.
      Iterator iterator = getEntries().iterator();

      Object object = null;
      while (true) {
        if (iterator.hasNext()) {
          Object next = iterator.next();
          if (!Intrinsics.areEqual(((ConfigSource) next).getWireName(), wireName)) {
            continue;
          } else {
            object = next;
            break;
          }
        }
        break;
      }

      // Null when nothing matched, so callers must handle a missing source.
      return (ConfigSource) object;
    }

    public final List getDefaultPrecedence$platform_release() {
      return defaultPrecedence;
    }
  }

  static {
    Companion = new Companion(null);
    EnumEntries enumEntries = EnumEntriesKt.enumEntries($values());
    $ENTRIES = enumEntries;
    // Built from its own array literal rather than $values(), so adding a constant does not add it
    // here unless this array is changed too.
    ConfigSource[] configSourceArr = {REMOTE, DISK_CACHE, BUNDLED_ASSETS};
    defaultPrecedence = ArraysKt.toList(configSourceArr);
  }

  public final String getWireName() {
    return this.wireName;
  }

}
