/*
 * Serializes Unit by forwarding to a delegate. deserialize discards whatever the delegate returns
 * and yields the shared Unit.INSTANCE, and serialize casts its value to Unit.
 */
package dorsavan.ads;

public final class UnitSerializer implements KSerializer {
   public static final UnitSerializer INSTANCE = new UnitSerializer();
   public final UnitSerializerDelegate delegate = new UnitSerializerDelegate();

   @Override
   public Object deserialize(Decoder decoder) {
      delegate.deserialize(decoder);
      return Unit.INSTANCE;
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return delegate.getDescriptor();
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      delegate.serialize(encoder, (Unit) value);
   }
}
