/*
 * Abstract message base: subclasses report size, write to a CodedWriter and compute size with a
 * SizeCalculator.
 */
package dorsavan.ads;

import java.io.IOException;

public abstract class ProtoMessage {

    protected int cachedSize;

    public abstract int getSerializedSize();

    public abstract void writeTo(CodedWriter output) throws IOException;

    public abstract int computeSizeWith(SizeCalculator sizeCalculator);
}
