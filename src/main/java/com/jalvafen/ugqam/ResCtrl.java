/*
 * Extracts the game's bundled zip resources into app storage on a background thread. CheckUpdate
 * chooses the target folder and starts unZipRaw. unZipRaw streams every entry from either an OBB
 * file or the raw "data" resource and writes it under savePath, while publishing progress and
 * state in public fields that LoadActivity polls. Every entry path is checked with isInsideDir,
 * and entries that resolve outside the target folder are skipped. Any failure shows an alert on
 * the UI thread and leaves the state fields unfinished.
 */
package com.jalvafen.ugqam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ResCtrl {

    /**
     * currentState goes 0, 1 while running, 2 when done; updateState turns false when extraction
     * has succeeded. After a failure they stay at 1 and true.
     */
    public boolean updateState = true;
    public boolean IS_USE_OBB = false;
    public int currentState = 0;
    public int unZipProgress = 0;

    private Activity context;
    /**
     * Set only by CheckUpdate; LoadCurVersion and the extraction thread read it, so CheckUpdate
     * must run first.
     */
    private String savePath;

    public ResCtrl(Activity activity, boolean useOBB) {
        context = activity;
        IS_USE_OBB = useOBB;
    }


    //Util Methd
    public String LoadCurVersion() {
        // Returns the trimmed first line of Data/apk_version.txt, or null if the file is missing,
        // unreadable or empty; read errors are swallowed.
        BufferedReader version_reader = null;
        String apk_version = null;
        String versionPath = savePath + "/Data/apk_version.txt";
        try {
            version_reader = new BufferedReader(new FileReader(versionPath));
            apk_version = version_reader.readLine();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (version_reader != null) {
                    version_reader.close();
                }
            } catch (IOException ce) {
                ce.printStackTrace();
            }
        }

        if (apk_version != null)
            return apk_version.trim();
        else return apk_version;

    }

    private boolean HasExternalSDCard() {
        boolean ret = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        return ret;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The added separator stops
     * a sibling such as "/a/bc" from matching base "/a/b". The base folder itself does not count
     * as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    public int CheckUpdate() {

        // check the sd card:
        if (HasExternalSDCard() == true) {
            // Matches LoadActivity.getExternalFilesDir, so the Unity side finds the extracted
            // files at the path that method reports.
            savePath = context.getExternalFilesDir(null).getAbsolutePath();
        } else {
            savePath = context.getFilesDir().getAbsolutePath();
        }


        File dirPath = new File(savePath);
        if (!dirPath.exists()) {
            // make the dir:
            dirPath.mkdir();
        }

        // Extraction runs off the calling thread; the return value 1 only means the thread was
        // started.
        new Thread(new unZipRaw()).start();
        return 1;
    }


    //UnZip

    private class unZipRaw implements Runnable {
        public unZipRaw() {

        }

        public void run() {
            currentState = 1;
            File filePath;
            File zFile;

            Log.d("Unity", "unzipraw running ...");

            ZipInputStream zin = null;
            try {
                InputStream assetsZip;

                if (IS_USE_OBB) {
                    //get obb file path
                    String filepath = getObbFilePath(context);

                    filePath = new File(filepath);
                    // open the file input stream:
                    assetsZip = new FileInputStream(filePath);

                } else {
                    // get the file from raw folder.

                    assetsZip = context.getResources().openRawResource(context.getResources().getIdentifier("data", "raw", context.getPackageName()));

                }


                zin = new ZipInputStream(assetsZip);
                ZipEntry ze = null;
                byte[] buffer = new byte[1024];

                // The total is taken from available() before any reading and is the denominator
                // for progress.
                int size = assetsZip.available();
                int numRead = 0;
                int cur_tot = 0;
                // get each file:
                while ((ze = zin.getNextEntry()) != null) {
                    String entryname = ze.getName();

                    if (ze.isDirectory() == false) {
                        // Progress counts compressed sizes, so it tracks how far the archive has
                        // been read, not how much has been written.
                        cur_tot += (int) (ze.getCompressedSize());
                        zFile = new File(savePath + File.separator + entryname);
                        if (!isInsideDir(new File(savePath), zFile)) {
                            // Skipped entries have already been added to cur_tot, so progress
                            // still advances past them.
                            continue;
                        }
                        if (!zFile.getParentFile().exists()) {
                            zFile.getParentFile().mkdirs();
                        }
                        zFile.createNewFile();

                        FileOutputStream fout = new FileOutputStream(zFile);
                        try {
                            //reading and writing:
                            while ((numRead = zin.read(buffer)) != -1) {
                                fout.write(buffer, 0, numRead);
                                fout.flush();
                            }
                        } finally {
                            fout.close();
                        }
                    } else {
                        cur_tot += (int) (ze.getCompressedSize());
                        // create the dirs:
                        entryname = entryname.substring(0, entryname.length() - 1);
                        zFile = new File(savePath + File.separator + entryname);
                        if (!isInsideDir(new File(savePath), zFile)) {
                            continue;
                        }
                        zFile.mkdirs();
                    }

                    // set the progress:
                    unZipProgress = (int) (cur_tot / (float) (size) * 90.0f);


                }

                zin.close();
                // Success sets progress to exactly 90, whatever the last estimate was.
                unZipProgress = 90;

            } catch (Exception e) {
                // Any failure removes the MD5 list and shows the storage-full message, the
                // likeliest cause; extraction then counts as unfinished.
                Log.e("Unity", "unzip failed", e);
                try {
                    if (zin != null) {
                        zin.close();
                    }
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
                File md5File = new File(savePath + File.separator + "ResourceMD5.txt");
                if (md5File.exists()) {
                    Log.v("Unity", "Delete OLD MD5 File");
                    md5File.delete();
                }

                // run executes on the worker thread, so the dialog has to be built and shown on
                // the UI thread.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(context).setTitle("解压失败！")
                                .setMessage("手机空间不足，请清理手机空间后重新进入游戏。")
                                .create().show();
                    }
                });
                return;
            }


            // set the update state:
            currentState = 2;
            updateState = false;
        }

        /**
         * folderPath is joined to entry names with no separator, so it must end with one. Progress
         * here counts entries on a 0–100 scale: after 3 of 4 entries it is 75, and skipped entries
         * still count.
         */
        private void UnZipFile(File zipFile, String folderPath)
                throws ZipException, IOException {
            ZipFile zf = new ZipFile(zipFile);
            FileOutputStream out = null;
            InputStream in = null;
            File zFile;

            Enumeration e = zf.entries();
            int amount = zf.size();
            int cur = 0;            // current file's id

            while (e.hasMoreElements()) {
                ZipEntry en = (ZipEntry) e.nextElement();
                String zipEntryName = en.getName();

                if (en.isDirectory() == false) {
                    String outPath = (folderPath + zipEntryName);
                    zFile = new File(outPath);
                    if (!isInsideDir(new File(folderPath), zFile)) {
                        cur++;
                        continue;
                    }
                    if (!zFile.getParentFile().exists()) {
                        zFile.getParentFile().mkdirs();
                    }

                    zFile.createNewFile();
                    out = new FileOutputStream(zFile);
                    in = new BufferedInputStream(zf.getInputStream(en));
                    byte[] buffer = new byte[1024];
                    int numRead = 0;
                    while ((numRead = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, numRead);
                        out.flush();
                    }

                    in.close();
                    out.close();
                } else {
                    zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
                    zFile = new File(folderPath + zipEntryName);
                    if (isInsideDir(new File(folderPath), zFile)) {
                        zFile.mkdirs();
                    }
                }


                cur++;
                unZipProgress = (int) ((cur / (float) amount) * 100.0f);

            }


            zf.close();
        }


        /**
         * Builds the standard OBB location,
         * Android/obb/<package>/main.<versionCode>.<package>.obb, under external storage; it
         * returns null if the package lookup throws.
         */
        public String getObbFilePath(Context mContext) {
            try {
                return Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Android/obb/"
                        + context.getPackageName() + File.separator + "main." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb";

            } catch (Exception ne) {
                ne.printStackTrace();
            }
            return null;
        }
    }
}
