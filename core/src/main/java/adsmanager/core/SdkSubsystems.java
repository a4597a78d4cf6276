package adsmanager.core;

import adsmanager.core.configuration.IConfigurationManager;
import adsmanager.core.debug.DebugConfigurationManager;
import adsmanager.core.debug.DebugMediationController;
import adsmanager.core.debug.DebugUiLauncher;
import adsmanager.core.mediation.IMediationController;

import java.util.ServiceLoader;

public final class SdkSubsystems {
  public static final SdkSubsystems INSTANCE = new SdkSubsystems();

  private SdkSubsystems() {
  }

  /**
   * A debug build (one whose class path registers the debug UI) wraps both in the debug
   * decorators, whose hooks can force errors; otherwise each argument is returned unchanged.
   */
  public final IConfigurationManager wrap(IConfigurationManager config) {
    return isDebugBuild() ? new DebugConfigurationManager(config) : config;
  }

  public final IMediationController wrap(IMediationController mediation) {
    return isDebugBuild() ? new DebugMediationController(mediation) : mediation;
  }

  private static boolean isDebugBuild() {
    return ServiceLoader.load(DebugUiLauncher.class, DebugUiLauncher.class.getClassLoader()).iterator().hasNext();
  }
}
