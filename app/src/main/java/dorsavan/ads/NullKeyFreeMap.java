/*
 * Wraps a map so that an entry stored under the null key is left out of lookups, counts and
 * emptiness checks. Writes such as put, putAll, remove and clear go straight to the delegate. A
 * null key can therefore still be stored through put and removed through remove, while get and
 * containsKey report it as absent. Views, hashing and equality are built from the delegate's entry
 * and key sets through shared wrapper helpers.
 */
package dorsavan.ads;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

// Map wrapper that hides any entry stored under the null key.
public final class NullKeyFreeMap extends AbstractMapWrapper implements Map {
   public final Map delegate;

   public NullKeyFreeMap(Map delegate) {
      this.delegate = delegate;
   }

   @Override
   public Object getDelegate() {
      return this.delegate;
   }

   @Override
   public void clear() {
      this.delegate.clear();
   }

   @Override
   public boolean containsKey(Object key) {
      return key != null && this.delegate.containsKey(key);
   }

   @Override
   public boolean containsValue(Object value) {
      // Scans every visible entry in turn, matching a null value only against null values, so the
      // cost grows with the map's size.
      for (Object item : this.entrySet()) {
         Object entryValue = ((Map.Entry) item).getValue();
         if (value == null ? entryValue == null : value.equals(entryValue)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Set entrySet() {
      return CollectionWrappers.view(this.delegate.entrySet(), EntryMappers.ENTRIES);
   }

   @Override
   public boolean equals(Object o) {
      return o != null && MapEquality.mapEquals(o, this);
   }

   @Override
   public Object get(Object key) {
      return key == null ? null : this.delegate.get(key);
   }

   @Override
   public int hashCode() {
      return CollectionWrappers.setHashCode(this.entrySet());
   }

   @Override
   public boolean isEmpty() {
      // A delegate holding only a null-key entry counts as empty: for {null=1}, size is 1 and it
      // contains null, so this returns true.
      if (!this.delegate.isEmpty()) {
         return this.delegate.size() == 1 && this.delegate.containsKey(null);
      } else {
         return true;
      }
   }

   @Override
   public Set keySet() {
      return CollectionWrappers.view(this.delegate.keySet(), EntryMappers.KEYS);
   }

   @Override
   public Object put(Object key, Object value) {
      return this.delegate.put(key, value);
   }

   @Override
   public void putAll(Map map) {
      this.delegate.putAll(map);
   }

   @Override
   public Object remove(Object key) {
      return this.delegate.remove(key);
   }

   @Override
   public int size() {
      // For a delegate {null=1, a=2}, the result is 2 - 1 = 1.
      return this.delegate.size() - (this.delegate.containsKey(null) ? 1 : 0);
   }

   @Override
   public Collection values() {
      // AbstractMap's values view reads entrySet(), which already leaves out the null-key entry.
      return new AbstractMap() {
         @Override
         public Set entrySet() {
            return NullKeyFreeMap.this.entrySet();
         }
      }.values();
   }
}
