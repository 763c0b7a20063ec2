/*
 * Copies a Serializable object by writing it to a byte array with Java serialization and reading
 * it back. The result shares no mutable state with the input.
 */
package org.evtara.util.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Copies an object graph by serializing it.
 */
public class DeepCopy {

    @SuppressWarnings("unchecked")
    public static <S extends Serializable> S copy(S object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
                // Closing the stream flushes it before toByteArray reads the bytes.
                objectOutputStream.writeObject(object);
            }
            try (ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()))) {
                // Reading back needs every class in the object graph to be loadable; the cast is
                // unchecked.
                return (S) objectInputStream.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Both checked failures become IllegalStateException. A field that is not serializable
            // raises NotSerializableException, which is an IOException.
            throw new IllegalStateException("Unable to copy " + object, e);
        }
    }
}
