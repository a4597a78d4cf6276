package dorsavan.ads;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a source by index: kind 0 yields the indices of a text value,
 * kind 1 yields its characters, any other kind yields the elements of an indexed sequence.
 */
public final class IndexIterator implements Iterator {
    public final int kind;
    public final Object source;
    public int position;

    public IndexIterator(Object source, int kind) {
        this.kind = kind;
        this.source = source;
        this.position = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.position < ((TextValue) this.source).text.length();
            case 1:
                return this.position < ((TextValue) this.source).text.length();
            default:
                return this.position < ((IndexedSequence) this.source).size();
        }
    }

    @Override
    public final Object next() {
        TextValue result = null;
        char character = '\u0000';
        switch (this.kind) {
            case 0:
                TextValue indexedText = (TextValue) this.source;
                int index = this.position;
                if (index < indexedText.text.length()) {
                    this.position = index + 1;
                    result = new TextValue(String.valueOf(index));
                } else {
                    IterationErrors.noMoreElements();
                }
                return result;
            case 1:
                TextValue charText = (TextValue) this.source;
                int charIndex = this.position;
                String content = charText.text;
                if (charIndex < content.length()) {
                    this.position = charIndex + 1;
                    character = content.charAt(charIndex);
                    result = new TextValue(String.valueOf(character));
                } else {
                    IterationErrors.noMoreElements();
                }
                return result;
            default:
                IndexedSequence sequence = (IndexedSequence) this.source;
                int elementIndex = this.position;
                if (elementIndex >= sequence.size()) {
                    throw new NoSuchElementException(MessageFormatter.format(elementIndex, "Out of bounds index: "));
                }
                this.position = elementIndex + 1;
                return sequence.elementAt(elementIndex);
        }
    }
}
