/*
 * Static helpers: one stores a boolean under a key and returns the inspector's own property
 * sequence, not the one passed in; the other moves a buffer to an array index before packing a
 * UTF-8 decode result.
 */
package app.buffer;

import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;

import io.ktor.utils.io.charsets.UTFKt;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferUtils {
  public static ValueElementSequence appendBooleanProperty(boolean value, ValueElementSequence elements, String key, InspectorInfo inspectorInfo) {
    elements.set(key, value);

    return inspectorInfo.getProperties();
  }

  /**
   * position is an index into the backing array, so subtracting arrayOffset gives the buffer
   * position; for example, position 10 with arrayOffset 4 sets position 6.
   */
  public static long decodeUtf8AtPosition(ByteBuffer buffer, int position, int utf8Length, int indexChars, int utf8EndLimit) {
    ((Buffer) buffer).position(position - buffer.arrayOffset());

    return UTFKt.decodeUtf8Result(utf8Length - indexChars, utf8EndLimit);
  }
}
