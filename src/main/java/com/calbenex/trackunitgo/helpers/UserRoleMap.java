/*
 * A properties map seeded with one entry, TU_USERROLE mapped to the role's toString(), for use as
 * event properties in AnalyticsTracker.trackAction. Because it is a HashMap<AnalyticsKey, String>,
 * it fits the HashMap<AnalyticsKey, ?> parameter directly. The other methods are renamed
 * pass-throughs to HashMap. Removing the role key leaves an empty map, which is still sent as an
 * empty JSON object.
 */
package com.calbenex.trackunitgo.helpers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UserRoleMap extends HashMap<AnalyticsKey,String> {

  UserRoleMap(UserRole role) {
    put(AnalyticsKey.TU_USERROLE, role.toString());
  }

  public boolean containsPropertyKey(AnalyticsKey propertyKey) {
    return super.containsKey(propertyKey);
  }

  public boolean containsRoleValue(String roleValue) {
    return super.containsValue(roleValue);
  }

  public String getProperty(AnalyticsKey propertyKey) {
    return super.get(propertyKey);
  }

  public Set<Map.Entry<AnalyticsKey, String>> entries() {
    return super.entrySet();
  }

  public Set<AnalyticsKey> keys() {
    return super.keySet();
  }

  public String getPropertyOrDefault(AnalyticsKey propertyKey, String defaultValue) {
    return super.getOrDefault(propertyKey, defaultValue);
  }

  public int count() {
    return super.size();
  }

  public Collection<String> valueList() {
    return super.values();
  }

  public String removeProperty(AnalyticsKey propertyKey) {
    return super.remove(propertyKey);
  }

  public boolean removePropertyValue(AnalyticsKey propertyKey, String value) {
    return super.remove(propertyKey, value);
  }
}
