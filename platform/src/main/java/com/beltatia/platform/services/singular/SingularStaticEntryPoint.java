/*
 * Forwards each SingularEntryPoint call to the static Singular SDK methods through a single
 * stateless instance. Null or empty attribute maps select the SDK overloads that take no
 * attributes. A null property map from the SDK becomes an empty map. At start, it builds a
 * SingularConfig from SingularSdkConfig and the queued global properties, then hands it to
 * Singular.init.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import com.singular.sdk.SDIDAccessorHandler;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import java.util.Map;

import org.json.JSONObject;

import kotlin.collections.MapsKt;

final class SingularStaticEntryPoint
  implements SingularEntryPoint
{

  public static final SingularStaticEntryPoint INSTANCE = new SingularStaticEntryPoint();


  private SingularStaticEntryPoint()
  {
  }

  @Override
  public void clearGlobalProperties()
  {
    Singular.clearGlobalProperties();
  }

  @Override
  public void customRevenue(String eventName, String currency, double amount, Map<String, ? extends Object> attributes)
  {
    eventName.getClass();
    currency.getClass();

    // Null and empty attribute maps both take the overload without attributes, so the SDK never
    // receives an empty map.
    if ((attributes != null) && !attributes.isEmpty())
      Singular.customRevenue(eventName, currency, amount, (Map) attributes);
    else
      Singular.customRevenue(eventName, currency, amount);
  }

  @Override
  public void event(String eventName, Map<String, ? extends Object> attributes)
  {
    eventName.getClass();

    // Attributes go to the SDK as a JSONObject built from the map. With no attributes, the plain
    // event call is used.
    if ((attributes != null) && !attributes.isEmpty())
      Singular.eventJSON(eventName, new JSONObject(attributes));
    else
      Singular.event(eventName);
  }

  @Override
  public Map<String, String> globalProperties()
  {
    Map<String, String> properties = Singular.getGlobalProperties();

    // The SDK result may be null; callers always get a non-null map.
    return properties == null ? MapsKt.emptyMap() : properties;
  }

  @Override
  public void setCustomUserId(String customUserId)
  {
    customUserId.getClass();

    Singular.setCustomUserId(customUserId);
  }

  @Override
  public boolean setGlobalProperty(String key, String value, boolean overrideExisting)
  {
    key.getClass();
    value.getClass();

    return Singular.setGlobalProperty(key, value, overrideExisting);
  }

  @Override
  public boolean start(Context context, SingularSdkConfig config, Map<String, String> globalProperties)
  {
    context.getClass();
    config.getClass();
    globalProperties.getClass();

    // The attribution callback receives an empty map in place of null, so config's callback never
    // sees null.
    SingularConfig singularConfig = new SingularConfig(config.getApiKey(), config.getApiSecret())
        .withSessionTimeoutInSec(config.getSessionTimeoutSeconds())
        .withSingularDeviceAttribution(attributes -> config.getDeviceAttributionCallback()
            .invoke(attributes == null ? MapsKt.emptyMap() : attributes));

    SingularStaticEntryPoint.SdidHandler sdidAccessorHandler = new SdidHandler(config);

    // With a custom SDID, the handler is registered together with it; otherwise the handler alone
    // is registered as the SDID accessor.
    if (config.getCustomSdid() != null)
      singularConfig.withCustomSdid(config.getCustomSdid(), (SDIDAccessorHandler)sdidAccessorHandler);
    else
      singularConfig.withSdidAccessorHandler((SDIDAccessorHandler)sdidAccessorHandler);

    // The Facebook app id is optional and is applied only when present.
    String facebookAppId = config.getFacebookAppId();
    if (facebookAppId != null)
      singularConfig.withFacebookAppId(facebookAppId);

    // Each queued property is applied with override true, so every entry is set on the config.
    for (Map.Entry<String, String> entry : globalProperties.entrySet())
    {
      singularConfig.withGlobalProperty(entry.getKey(), entry.getValue(), true);
    }

    // The adapter uses this result to decide whether to mark itself started and clear its queue.
    return Singular.init(context, singularConfig);
  }

  @Override
  public void unsetCustomUserId()
  {
    Singular.unsetCustomUserId();
  }

  @Override
  public void unsetGlobalProperty(String key)
  {
    key.getClass();

    Singular.unsetGlobalProperty(key);
  }


  /**
   * Both SDK callbacks route to config's SDID callback, with a null SDID turned into an empty
   * string.
   */
  public static final class SdidHandler
    implements SDIDAccessorHandler
  {

    final SingularSdkConfig config;

    public SdidHandler(SingularSdkConfig config)
    {
      this.config = config;
    }

    @Override
    public void didSetSdid(String sdid)
    {
      this.callback(sdid);
    }

    @Override
    public void sdidReceived(String sdid)
    {
      this.callback(sdid);
    }

    private void callback(String sdid)
    {
      this.config.getSdidReceivedCallback().invoke(sdid == null ? "" : sdid);
    }
  }
}
