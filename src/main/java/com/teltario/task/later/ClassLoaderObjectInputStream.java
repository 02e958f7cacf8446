/*
 * Deserializes objects from an in-memory byte stream and resolves every class named in the stream
 * through the loader given at construction. The super(input) call reads the stream header, so a
 * bad header fails in the constructor.
 */
package com.teltario.task.later;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public final class ClassLoaderObjectInputStream extends ObjectInputStream {

    private ClassLoader loader;

    ClassLoaderObjectInputStream(ByteArrayInputStream input,
            ClassLoader loader) throws IOException {
        super(input);
        this.loader = loader;
    }

    @Override
    protected final Class resolveClass(ObjectStreamClass streamClass)
            throws ClassNotFoundException {
        // Passing false loads the class without running its static initializers during resolution.
        return Class.forName(streamClass.getName(), false, loader);
    }

}
