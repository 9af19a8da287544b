/*
 * Splits a file into letter-suffixed pieces and joins such pieces back into one file, copying
 * through 4 KB buffers. splitFile writes pieces named after the source file plus 'a', 'b', ...
 * into a sibling directory ending in "Split". Both coalitionFile methods append pieces in that
 * same letter order, reading them either from app assets or from a directory. The directory
 * variant counts its pieces with getSplitFiles and FileNameFilter. Any failure is rethrown wrapped
 * in HycsAppException, which must be unchecked since no method declares it.
 */
package com.norvazo.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.norvazo.android.exception.HycsAppException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** 分割文件用的 */
public class SplitFile
{
    private static final String LOGTAG = SplitFile.class.getSimpleName();

    private static int getSplitFileNum(String pathName, String piece)
    {
        File[] files = getSplitFiles(pathName, piece);
        // listFiles yields null when the path is not a readable directory, so a missing directory
        // counts as zero pieces and reassembly leaves an empty output file.
        return (files == null ? 0 : files.length);
    }

    /**
     * 获取所有文件碎片
     * @param pathName
     *            保存所有文件碎片的路径
     * @param piece
     *            文件碎片的前缀名
     * @return 文件碎片数组
     * */
    protected static File[] getSplitFiles(String pathName, final String piece)
    {
        File[] files = null;
        File myfile = new File(pathName);
        if (myfile != null)
        {
            files = myfile.listFiles(new FileNameFilter(piece));
        }
        return files;
    }

    /**
     * Appends assets fileNamePath+'a' up to the piece-th letter into outFile; piece 3 reads
     * suffixes a, b and c. The caller's count is used as given, and a missing asset makes
     * AssetManager.open throw.
     */
    public static void coalitionFile(final Context context, String fileNamePath, int piece, File outFile)
    {
        InputStream ins = null;
        OutputStream out = null;
        try {
            AssetManager am = context.getAssets();
            out = new FileOutputStream(outFile);
            // ch stops before 'a' + piece, so each suffix is a single character; beyond 26 pieces
            // it moves past 'z'.
            for (char ch = 'a'; ch < piece + 'a'; ch++) {
                ins = am.open(fileNamePath + ch);
                if (ins != null) {
                    byte buf[] = new byte[4096];
                    int index = -1;
                    while ((index = ins.read(buf, 0, buf.length)) != -1) {
                        out.write(buf, 0, index);
                    }
                    out.flush();
                }
            }
        } catch (Exception e) {
            throw new HycsAppException("", e);
        } finally {
            // Close errors are ignored so they cannot replace the exception thrown from the catch
            // block.
            try {
                out.close();
                ins.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 由碎片文件重新组合成文件
     * @param pathName
     *            保存碎片文件的路径
     * @param piece
     *            碎片文件名前缀
     * @param outFilePath
     *            输出重新组合的新文件的路径（包括文件名和后缀）
     * */
    public static void coalitionFile(String pathName, String piece, String outFilePath)
    {
        InputStream ins = null;
        OutputStream out = null;
        try
        {
            // Every directory entry whose name starts with the prefix counts once; entries xa, xb,
            // xc give 3, and the loop then reads xa through xc.
            int pieceNum = getSplitFileNum(pathName, piece);
            out = new FileOutputStream(outFilePath);
            for (char ch = 'a'; ch < pieceNum + 'a'; ch++)
            {
                ins = new FileInputStream(pathName + "/" + piece + ch);
                byte[] buf = new byte[4 * 1024];
                int index = -1;
                while ((index = ins.read(buf, 0, buf.length)) != -1)
                {
                    out.write(buf, 0, index);
                }
                out.flush();
            }
        } catch (Exception e)
        {
            throw new HycsAppException("", e);
        } finally
        {
            try
            {
                out.close();
                ins.close();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * 把一个文件进行分割，比如large.zip这个文件，分割后的碎片
     * @param fileName
     *            要分割的文件名，包括全路径
     * @param size
     *            分割后的大小
     * */
    public static void splitFile(String fileName, int size)
    {
        InputStream ins = null;
        OutputStream out = null;
        try
        {
            // 如果目录不存在就建一个
            File path = new File(fileName + "Split");
            // The mkdirs result is ignored, so splitting again reuses the directory and truncates
            // pieces with the same names.
            path.mkdirs();

            // Takes the text after the last '/', or the whole name when there is none (lastIndexOf
            // gives -1). For /sdcard/large.zip the pieces are /sdcard/large.zipSplit/large.zipa,
            // large.zipb, and so on.
            String shortName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length());
            String newFileName = path.getAbsolutePath() + "/" + shortName;
            ins = new FileInputStream(fileName);
            out = new FileOutputStream(newFileName + 'a');
            byte[] buf = new byte[4 * 1024];
            int index = -1;
            int i = 0;
            char ch = 'a';
            while ((index = ins.read(buf, 0, buf.length)) != -1)
            {
                // The check runs before each write, so a piece keeps growing until its count
                // exceeds size. With size 8192 and full 4096-byte reads, i goes 4096, 8192, 12288,
                // so each full piece holds 12288 bytes.
                if (i > size)
                {
                    out.flush();
                    // Pre-increment gives the next letter; with size 0 every read after the first
                    // starts its own piece.
                    out = new FileOutputStream(newFileName + (++ch));
                    i = 0;
                }
                out.write(buf, 0, index);
                i = i + index;
            }
            out.flush();
        } catch (Exception e)
        {
            throw new HycsAppException("", e);
        } finally
        {
            try
            {
                out.close();
                ins.close();
            } catch (Exception e)
            {
            }
        }
    }

    // 文件名过虑器
    private static class FileNameFilter implements FileFilter
    {
        private String prefix;

        public FileNameFilter(String fileName)
        {
            this.prefix = fileName;
        }

        /**
         * Matches on the name only, so a subdirectory with the prefix is accepted and counted too.
         */
        public boolean accept(File pathname)
        {
            return pathname.getName().startsWith(prefix);
        }
    }
}
