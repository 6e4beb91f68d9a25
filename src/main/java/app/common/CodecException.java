/*
 * An IOException that carries only a message.
 */
package app.common;

import java.io.IOException;

public class CodecException extends IOException {
	public CodecException(String message)
	{
		super(message);
	}
}
