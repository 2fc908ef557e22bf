/*
 * File utilities on java.io plus one Android helper that picks the app's storage folder. Reading
 * returns either one joined string or a list of lines. copyFile joins the list reader to the list
 * writer, so a copy is rebuilt line by line. Readers catch every exception, log it through Logger
 * and print it, leaving an empty or partial result. Writers let IOException reach the caller and
 * report a path that is not a regular file as a returned message.
 */
package de.fenvivel.schafkopf.datasource.helper;

import android.content.Context;
import android.os.Environment;

import de.fenvivel.schafkopf.datasource.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystemNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

public class FileHelper
{

    /**
     * With append_line_breaks each line ends in "\r\n"; without it, lines run together with no
     * separator.
     */
    public static String readFile(String path, boolean append_line_breaks)
    {
        String result = "";

        try
        {

            FileReader rawText = new FileReader(path);
            BufferedReader reader = new BufferedReader(rawText);
            String line = null;
            result = "";

            while((line = reader.readLine()) != null)
            {
                if(line.isEmpty())
                {
                    line = "";
                }

                result = result + line + (append_line_breaks ? "\r\n" : "");
            }

            reader.close();

        }
        catch (Exception e)
        {
            Logger.printLine("Error during reading the file " + path);
            e.printStackTrace();
        }

        // On an error partway through, the lines read so far are returned, or "" if none were
        // read.
        return result;
    }

    /**
     * Uses the app's external files folder when external storage is mounted, otherwise its
     * internal files folder.
     */
    public static String getAppFilePath(Context context)
    {
        String path = "";
        String externalState = Environment.getExternalStorageState();

        if(! Environment.MEDIA_MOUNTED.equals(externalState))
        {
            path = context.getFilesDir().getAbsolutePath();
        }
        else
        {
            path = context.getExternalFilesDir(null).getAbsolutePath();
        }

        return path;
    }

    public static String readFile(String path)
    {
        return readFile(path, false);
    }

    /**
     * Returns the first whole line containing searchedString, or null when the file is missing or
     * no line matches; unlike the others, this method needs an instance.
     */
    public String getLineOfOccrence(String path, String searchedString)
    {
        ArrayList<String> content;

        if(fileExists(path))
        {
            content = new ArrayList<>();
            readFile(path, content);

            for (String s : content)
            {
                if(s.contains(searchedString))
                {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Appends to the caller's list without clearing it, so lines already in it stay in front.
     */
    public static void readFile(String path, ArrayList<String> result)
    {
        try {

            FileReader rawText = new FileReader(path);
            BufferedReader reader = new BufferedReader(rawText);
            String line = null;

            while((line = reader.readLine()) != null)
            {
                if(line.isEmpty())
                {
                    line = "";
                }

                result.add(line);
            }

            reader.close();

        }
        catch (Exception e)
        {
            Logger.printLine("Error during reading the file " + path);
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent folders and the file, then overwrites any old content. Returns "" on
     * success or a message when the path is still not a regular file, such as an existing
     * directory.
     */
    public static String writeToFile(String path, String contents) throws IOException, FileNotFoundException, FileSystemNotFoundException
    {
        String result = "";
        File file = new File(path);
        if(!file.isFile())
        {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        if(file.exists() && file.isFile())
        {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
            out.write(contents);
            out.close();
            fos.close();
        }
        else
        {
            result = "File " + path + " does not exist, is invalid or may not be able to be created";
        }

        return result;
    }

    /**
     * Lines are joined with BufferedWriter.newLine, the platform separator, and no separator
     * follows the last line.
     */
    public static String writeToFile(String path, ArrayList<String> contents) throws IOException, FileNotFoundException, FileSystemNotFoundException
    {
        String result = "";
        File file = new File(path);
        if(!file.isFile())
        {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        if(file.exists() && file.isFile())
        {
            FileOutputStream fos = new FileOutputStream(file);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));

            for (int i = 0; i < contents.size(); i++)
            {
                out.write(contents.get(i));

                if (i != contents.size() - 1)
                {
                    out.newLine();
                }
            }

            out.close();
            fos.close();
        }
        else
        {
            result = "File " + path + " does not exist, is invalid or may not be able to be created";
        }

        return result;
    }

    /**
     * true also when the folder already exists.
     */
    public static boolean createDirectory(String path)
    {
        boolean result = true;
        File dst = new File(path);

        if(!dst.isDirectory())
        {
            result = dst.mkdirs();
        }

        return  result;
    }

    /**
     * The copy is rebuilt from lines, so line endings become the platform separator. true only
     * means the destination exists as a file afterwards.
     */
    public static boolean copyFile(String source, String destination)
    {
        if(fileExists(source))
        {
            ArrayList<String> content = new ArrayList<String>();
            FileHelper.readFile(source,content);
            try
            {
                FileHelper.writeToFile(destination, content);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if(fileExists(destination))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean deleteFile(String path)
    {
        File tmp = new File(path);
        return tmp.delete();
    }

    /**
     * file_type goes into a regular expression as written, so "txt" selects paths ending in ".txt"
     * and "t.t" would match too.
     */
    public static ArrayList<File> getAllFilesOfDirectory(String folder_path, String file_type, boolean include_subfolder)
    {
        if(file_type == null)
        {
            file_type = "";
        }

        ArrayList<File> result = new ArrayList<File>();
        File folder = new File(folder_path);
        ArrayList<File> fileList = new ArrayList<File>(Arrays.asList(folder.listFiles()));

        for (int i = 0; i < fileList.size(); i++)
        {
            if(fileList.get(i).isFile() && fileList.get(i).getAbsolutePath().matches("[\\S\\s]*\\." + file_type))
            {
                result.add(fileList.get(i));
            }
            else if(fileList.get(i).isDirectory() && include_subfolder)
            {
                result.addAll(FileHelper.getAllFilesOfDirectory(fileList.get(i).getAbsolutePath(), file_type, include_subfolder));
            }
            else
            {
                // With no file_type, paths not ending in "." are taken, as are directories when
                // subfolders are off; with subfolders on, directories are searched instead of
                // added.
                if(file_type.equals(""))
                {
                    result.add(fileList.get(i));
                }
            }
        }

        return result;
    }

    /**
     * false for a directory, even one that exists.
     */
    public static boolean fileExists(String path)
    {
        File tmp = new File(path);
        return tmp.exists() && tmp.isFile();
    }

    public static boolean directoryExists(String path)
    {
        File tmp = new File(path);
        return tmp.exists() && tmp.isDirectory();
    }
}
