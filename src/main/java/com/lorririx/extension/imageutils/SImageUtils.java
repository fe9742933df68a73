/*
 * Turns every pixel that exactly matches one packed color into full transparency for each entry in
 * a source folder, and writes the results as PNG files into a destination folder. main parses the
 * command-line flags, loads the libGDX native code and sets up file access, then calls
 * handleImages. handleImages stores the color in the shared static field and passes each listed
 * entry, with its output handle, to handleImage. handleImage reads that field, so it relies on
 * handleImages having set it first.
 */
package com.lorririx.extension.imageutils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class SImageUtils {
    /**
     * Packed RGBA8888 value compared with each pixel that getPixel returns; only handleImages sets
     * it.
     */
    static int targetColor;

    /**
     * 处理单张图片，将目标颜色替换为透明并保存为 PNG
     */
    static final void handleImage(FileHandle file, FileHandle desFile) {
        System.out.println("StormImageUtils ----->  load file : " + file.name());

        // 加载图形; an entry that does not decode, such as a folder or a text file, is skipped
        Pixmap srcPixmap;
        try {
            srcPixmap = new Pixmap(file);
        } catch (GdxRuntimeException e) {
            System.out.println("StormImageUtils ----->  skip file : " + file.name() + " (" + e.getMessage() + ")");
            return;
        }
        System.out.println(srcPixmap.getFormat());

        // 获取宽高
        int width = srcPixmap.getWidth();
        int height = srcPixmap.getHeight();

        // 构造结果图像
        Pixmap targetPixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        int findColorCount = 0;
        // 遍历像素点
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = srcPixmap.getPixel(i, j);
                // This is an exact integer match, so a pixel that differs in any channel, alpha
                // included, is copied unchanged. A matching pixel gets
                // Color.rgba8888(Color.CLEAR), which is 0.
                if (color == targetColor) {
                    findColorCount++;
                    targetPixmap.drawPixel(i, j, Color.rgba8888(Color.CLEAR));
                } else {
                    targetPixmap.drawPixel(i, j, color);
                }
            }
        }
        System.out.println("StormImageUtils ----->  find targetColor : " + findColorCount);
        // The result is written as PNG whatever the format of the source file.
        PixmapIO.writePNG(desFile, targetPixmap);
        System.out.println("StormImageUtils ----->  handle success: \n srcFile = " + file.name() + "\n desFile = "
                + desFile.name());
        // dispose pixmaps
        srcPixmap.dispose();
        targetPixmap.dispose();
    }

    /**
     * 处理一个目录
     */
    static final void handleImages(String srcFilePath, String desFilePath, int argTargetColor, boolean deleteAll) {
        // Must be set before the loop below, since handleImage reads it for every file.
        targetColor = argTargetColor;
        System.out.println("StormImageUtils ----->  target Color : " + argTargetColor);

        // 加载源目录
        FileHandle srcFile = Gdx.files.absolute(srcFilePath);
        System.out.println("StormImageUtils ----->  load srcfile : " + srcFile.path());

        // 获取所有文件
        FileHandle[] srcImageList = srcFile.list();
        System.out.println("StormImageUtils ----->  find srcfile count : " + srcImageList.length);
        // 检查目标路径
        FileHandle desFile = Gdx.files.absolute(desFilePath);
        if (!desFile.exists()) {
            System.out.println("StormImageUtils ----->  create des File");
            desFile.mkdirs();
        }

        // 删除目标目录
        if (deleteAll) {
            // This runs after the existence check, so with -r the destination folder and
            // everything in it is removed before the new files are written.
            desFile.deleteDirectory();
        }

        for (int i = 0; i < srcImageList.length; i++) {
            FileHandle srcImage = srcImageList[i];
            String srcFileName = srcImage.name();
            // Removes every ".bmp" in the name, not only a suffix, then appends ".png": "a.bmp"
            // becomes "a.png", while "a.jpg" becomes "a.jpg.png".
            String desFileName = srcFileName.replace(".bmp", "");
            desFileName = desFileName + ".png";

            // 结果文件
            FileHandle outFile = desFile.child(desFileName);

            // Every listed entry is tried as an image; handleImage skips one that does not decode.
            handleImage(srcImage, outFile);

        }
    }

    public static void main(String[] args) {
        // The native code must be loaded before any Pixmap is created. Gdx.files is set by hand
        // because no libGDX application is started to provide it.
        GdxNativesLoader.load();
        Gdx.files = new LwjglFiles();
        /** 被处理图片的目录 */
        String srcFilePath = null;
        /** 保存目录 */
        String desFilePath = null;
        /** 待处理的颜色 */
        int color = Color.WHITE.toIntBits();
        /** 是否删除所有文件 */
        boolean remove = false;
        // 解析参数
        for (int i = 0; i < args.length; i++) {
            // Only arguments that start with "-" are read as flags. The value after -s, -d or -c
            // is taken from the next argument, which the loop then passes over as a non-flag.
            if (args[i].startsWith("-")) {
                if (args[i].length() > 1) {
                    switch (args[i].charAt(1)) {
                        case 's':
                            // 源文件目录
                            srcFilePath = args[i + 1];
                            break;
                        case 'd':
                            // 目标路径
                            desFilePath = args[i + 1];
                            break;
                        case 'c':
                            // 目标颜色
                            color = Integer.parseInt(args[i + 1]);
                            break;
                        case 'r':
                            remove = true;
                            break;
                        default:
                            System.out.println("-------参数错误-------");
                            break;
                    }
                } else {
                    // A bare "-" ends argument parsing, and any later arguments are ignored.
                    break;
                }
            }
        }
        System.out.println("args ----- " + srcFilePath + " " + desFilePath + " " + color + " " + remove);
        // 开始处理
        handleImages(srcFilePath, desFilePath, color, remove);
    }
}
