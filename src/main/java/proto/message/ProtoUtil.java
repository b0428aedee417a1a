package proto.message;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

/** Utility functions for working with proto messages and fields. */
public final class ProtoUtil {

  /** UTF-8 charset for encoding and decoding of Strings. */
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public static final byte[] EMPTY_BYTES;

  static {
    // The results of these calls are not kept.
    Charset.forName("ISO-8859-1");
    EMPTY_BYTES = new byte[0];
    ByteBuffer.wrap(EMPTY_BYTES);
    // Any exception thrown here aborts class initialization, and later uses of ProtoUtil then fail
    // with NoClassDefFoundError.
    CodedReader.newInstance(EMPTY_BYTES, 0, 0, false);
  }

  public static int hashLong(long n) {
    // Folds the high 32 bits into the low 32. For example, n = 0x100000001 gives 0x100000001 ^ 1 =
    // 0x100000000, which casts to 0.
    return (int) (n ^ (n >>> 32));
  }

  public static int hashBoolean(boolean b) {
    // These are the same constants Boolean.hashCode uses, so the result equals the boxed value's
    // hash.
    return b ? 1231 : 1237;
  }

  /**
   * @param a the message.
   * @param b the message.
   * @return {@code a.mergeFrom(b)} for given generic message type.
   */
  @SuppressWarnings("unchecked")
  public static Object mergeFrom2(Object a, Object b) {
    // a must be a MessageLite whose builder is a MessageBase.MessageBuilder, and b must be a
    // MessageLite. Otherwise this throws ClassCastException.
    MessageLite.Builder builder = ((MessageLite) a).toBuilder();
    MessageLite other = (MessageLite) b;
    MessageBase.MessageBuilder messageBuilder = (MessageBase.MessageBuilder) builder;
    // b must be an instance of the builder's default-instance class. A different message type is
    // rejected here, before anything is merged.
    if (!messageBuilder.defaultInstance.getClass().isInstance(other)) {
      throw new IllegalArgumentException(
              "mergeFrom(MessageLite) can only merge messages of the same type.");
    }
    MessageBase message = (MessageBase) other;
    // copyOnWrite runs before merge, which writes into messageBuilder.instance.
    messageBuilder.copyOnWrite();
    messageBuilder.merge(messageBuilder.instance, message);
    return messageBuilder.buildPartial();
  }

  /** An enum value with a number. */
  public interface NumberedEnum {
    int getNumber();
  }

  /** Tests whether an int value is accepted. */
  public interface IntChecker {
    boolean accepts(int value);
  }

  /** Interface for list data types. */
  public interface ProtoList<E> extends List<E>, RandomAccess {

    /** Makes the list immutable. */
    void makeImmutable();

    /** Copies this ProtoList to a new, mutable ProtoList with the given capacity. */
    ProtoList<E> mutableCopy(int newSize);

    /** Returns whether the list is mutable or not. */
    boolean isMutable();
  }

  /** List of Integer values. */
  public interface IntegerList extends ProtoList<Integer> {}
}
