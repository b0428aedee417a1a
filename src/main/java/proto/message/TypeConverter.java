/*
 * Generic interface over a source F and a target T that declares no methods.
 */
package proto.message;

public interface TypeConverter<F, T> {
}
