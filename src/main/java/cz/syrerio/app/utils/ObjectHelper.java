/*
 * Estimates an object's size as the number of bytes its Java serialization produces, including the
 * stream header.
 */
package cz.syrerio.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class ObjectHelper {

    public static int getObjectSize(Object object) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
        } catch (IOException e) {
            // On failure, such as a non-serializable object, the stack trace is printed and the
            // partial byte count is still returned.
            e.printStackTrace();
        }

        return baos.size();
    }

}
