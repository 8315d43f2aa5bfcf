package com.example.thinktec.mutipleactivities.Util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    /**
     * Renames temp.dat to "<carNumber>_<date>.dat". Returns null when temp.dat is absent or the
     * rename fails. Otherwise it returns a path relative to external storage.
     */
    public static String rename(String carNumber){

        String path = null;

        // Names come from the number and the current second, so two renames of one number within
        // one second target the same name.
        String fileName = carNumber + "_" + getFileName();

        File fo = new File(getMyDir(), "temp.dat");
        if(fo.exists()){
            File to = new File(getMyDir(),fileName);
            if(fo.renameTo(to)){
                path = "/WaveformData/"+fileName;
            }
        }
        return path;
    }

    /**
     * The directory is created on demand before it is returned.
     */
    static File getMyDir(){
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/WaveformData");
        if(!myDir.exists())
            myDir.mkdirs();
        return myDir;
    }

    private static String getFileName(){
        //定义日期字符串格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        //返回当前日期时间
        String currentDateAndTime = sdf.format(new Date());
        //返回带.dat后缀的日期时间字符串
        return currentDateAndTime  + ".dat";
    }
}
