package adsmanager.core;

import adsmanager.core.configuration.IConfigurationManager;
import adsmanager.core.mediation.IMediationController;

public final class SdkSubsystems {
  public static final SdkSubsystems INSTANCE = new SdkSubsystems();

  private SdkSubsystems() {
  }

  /**
   * Both overloads return their argument unchanged, so a null passes straight through.
   */
  public final IConfigurationManager wrap(IConfigurationManager config) {
    return config;
  }

  public final IMediationController wrap(IMediationController mediation) {
    return mediation;
  }
}
