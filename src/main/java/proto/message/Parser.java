/*
 * Declares two ways to read a message: whole from an InputStream, or partially from a CodedReader
 * with an ExtensionRegistry.
 */
package proto.message;

import java.io.InputStream;

public interface Parser<MessageType> {

    MessageType parseFrom(InputStream input) throws ParseError;

    MessageType parsePartialFrom(CodedReader input, ExtensionRegistry extensionRegistry)
            throws ParseError;
}
