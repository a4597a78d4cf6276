/*
 * Contract for player metadata: fixed fields (paying status, IAP spend in cents, creation date,
 * funnel step, segment) plus typed custom values stored by key, all flattened to a string map by
 * toDictionary(). The typed setters take the value first and the key second.
 */
package adsmanager.core.api;

import java.util.Date;
import java.util.Map;

public interface IWildAdsMetadata {
    boolean bool(String key);

    Date date(String key);

    double double_(String key);

    int getIapTotalSpendUSDCents();

    boolean getPayingUser();

    Date getPlayerCreationDate();

    String getPlayerFunnelStep();

    Map<String, String> getPlayerSegment();

    String getSegmentName();

    int integer(String key);

    void removeAll();

    void removeValue(String key);

    void set(String value, String key);

    void setBool(boolean value, String key);

    void setDate(Date value, String key);

    void setDouble(double value, String key);

    void setIapTotalSpendUSDCents(int iapTotalSpendUSDCents);

    void setInt(int value, String key);

    void setPayingUser(boolean payingUser);

    void setPlayerCreationDate(Date playerCreationDate);

    void setPlayerFunnelStep(String playerFunnelStep);

    void setPlayerSegment(Map<String, String> playerSegment);

    void setSegmentName(String segmentName);

    String string(String key);

    Map<String, String> toDictionary();
}
