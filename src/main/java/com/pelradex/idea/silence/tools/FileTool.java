/*
 * Reads and writes whole files, either as one Java-serialized object or as UTF-8 text. Each method
 * opens its stream in try-with-resources, so the file is closed on success and on failure. An
 * IOException is turned into a log line through PrintUtil instead of being thrown. The readers
 * then return null and the writers return nothing, so a caller can't tell a failed write from a
 * good one.
 */
package com.pelradex.idea.silence.tools;

import com.pelradex.idea.silence.utils.PrintUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写
 */
public class FileTool {

    /**
     * @return the object read from the file, or null when the file can't be read or holds
     * something other than clazz
     */
    public <T> T getObjectFromFile(File file, Class<T> clazz) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object o = in.readObject();
            return clazz.isInstance(o) ? clazz.cast(o) : null;
        } catch (IOException | ClassNotFoundException e) {
            PrintUtil.println("无法读取文件: " + file);
            return null;
        }
    }

    public void saveObjectToFile(Object object, File file) {
        // FileOutputStream truncates an existing file when it opens, so a write that stops partway
        // can leave the old content gone.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (IOException e) {
            PrintUtil.println("无法写入文件: " + file);
        }
    }

    public String getStringFromFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at the end of the stream. Copying just n bytes per pass keeps a
            // short last read from adding stale buffer bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once at the end, not per 4096-byte chunk, keeps a multi-byte UTF-8
            // character that is split across two reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            PrintUtil.println("无法读取文件: " + file);
            return null;
        }
    }

    public void saveTextToFile(String text, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            PrintUtil.println("无法写入文件: " + file);
        }
    }
}
