package com.talvetra.mmutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

    /**
     * Reads one serialized object written by writeObjectToFile.
     */
    public static Object readObjectFromFile(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        try {
            ObjectInputStream in = new ObjectInputStream(fis);
            return in.readObject();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Replaces the file's content with the serialized object.
     */
    public static void writeObjectToFile(File file, Object obj) throws Exception {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(obj);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
