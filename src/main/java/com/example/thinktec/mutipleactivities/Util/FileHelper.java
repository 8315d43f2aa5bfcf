/*
 * Appends a frame's bytes to temp.dat in FileUtil.getMyDir(), opening the file in append mode on
 * each call so frames pile up. I/O errors are printed and dropped.
 */
package com.example.thinktec.mutipleactivities.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends each waveform frame to temp.dat, the file that FileUtil.rename saves under a name.
 */
public class FileHelper {

    public void save(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getMyDir(), "temp.dat"), true)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
