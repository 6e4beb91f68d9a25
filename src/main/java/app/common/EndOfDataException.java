package app.common;

import java.io.IOException;

/**
 * Signals that the input has no more data.
 */
public class EndOfDataException extends IOException {

}
