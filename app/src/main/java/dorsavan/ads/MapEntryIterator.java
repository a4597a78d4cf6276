/*
 * Walks an EntryContainer by index, acting as both the iterator and the Map.Entry it returns. Each
 * next hands back this same object, moved to a new index. The entry methods read key slot 0 and
 * value slot 1 at that index through getEntry. remove deletes through the container and moves the
 * cursor back. Entry methods only read after next has been called and before remove.
 */
package dorsavan.ads;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator, Map.Entry {
    public final EntryContainer container;
    /**
     * Set by next and cleared by remove. While it is false, the entry methods return false, null
     * or 0 without reading the container.
     */
    public boolean entryRetained;
    /**
     * Taken from the size at construction and lowered by each remove, so entries added later are
     * not visited.
     */
    public int lastIndex;
    /**
     * Starts at -1 so the first next moves to index 0.
     */
    public int currentIndex;

    public MapEntryIterator(EntryContainer container) {
        this.container = container;
        this.entryRetained = false;
        this.lastIndex = container.size() - 1;
        this.currentIndex = -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!this.entryRetained) {
            com.facebook.c0.l("This container does not support retaining Map.Entry objects");
            return false;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Object key = entry.getKey();
        EntryContainer container = this.container;
        Object currentKey = container.getEntry(this.currentIndex, 0);
        // Keys match when they are the same reference or equal by equals; null matches only null.
        // Values are compared the same way below.
        if (key != currentKey && (key == null || !key.equals(currentKey))) {
            return false;
        }
        Object value = entry.getValue();
        Object currentValue = container.getEntry(this.currentIndex, 1);
        return value == currentValue || value != null && value.equals(currentValue);
    }

    @Override
    public final Object getKey() {
        if (this.entryRetained) {
            return this.container.getEntry(this.currentIndex, 0);
        }
        com.facebook.c0.l("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final Object getValue() {
        if (this.entryRetained) {
            return this.container.getEntry(this.currentIndex, 1);
        }
        com.facebook.c0.l("This container does not support retaining Map.Entry objects");
        return null;
    }

    @Override
    public final boolean hasNext() {
        return this.currentIndex < this.lastIndex;
    }

    @Override
    public final int hashCode() {
        if (!this.entryRetained) {
            com.facebook.c0.l("This container does not support retaining Map.Entry objects");
            return 0;
        }
        EntryContainer container = this.container;
        int i = this.currentIndex;
        Object key = container.getEntry(i, 0);
        Object value = this.container.getEntry(this.currentIndex, 1);
        int hashCode = key == null ? 0 : key.hashCode();
        // Key hash XOR value hash, with null hashing to 0, the formula Map.Entry specifies.
        return (value != null ? value.hashCode() : 0) ^ hashCode;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            this.currentIndex++;
            this.entryRetained = true;
            return this;
        }
        IterationErrors.noMoreElements();
        return null;
    }

    @Override
    public final void remove() {
        if (!this.entryRetained) {
            RemovalErrors.removeNotAllowed();
            return;
        }
        EntryContainer container = this.container;
        // Both indexes drop by one, so the next call to next revisits the same index. Clearing
        // entryRetained blocks a second remove until next runs.
        container.removeAt(this.currentIndex);
        this.currentIndex--;
        this.lastIndex--;
        this.entryRetained = false;
    }

    @Override
    public final Object setValue(Object obj) {
        if (!this.entryRetained) {
            com.facebook.c0.l("This container does not support retaining Map.Entry objects");
            return null;
        }
        EntryContainer container = this.container;
        int i = this.currentIndex;
        // Only kind 0 can write. The value of entry i sits at array slot 2i+1; for example, entry
        // 3 is at slot 7. Other kinds throw UnsupportedOperationException.
        switch (container.kind) {
            case 0:
                ArrayMapStorage storage = ((IndexedArrayMap) container.owner);
                int i2 = (i << 1) + 1;
                Object[] objArr = storage.array;
                Object obj2 = objArr[i2];
                objArr[i2] = obj;
                return obj2;
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
