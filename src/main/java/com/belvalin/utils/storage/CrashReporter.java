/*
 * Keeps the stack traces of thrown errors as timestamped text files in a crash folder under the
 * app's cache, and lets the user browse, view, copy and delete them through dialogs. saveCrash
 * turns a Throwable into its stack-trace text, and writeLogFile logs that text to logcat and
 * writes it to a new file. showLogListDialog reloads the folder into the shared logFilePaths list,
 * sorts and trims it, and offers the file names. Viewing a file reads it off the main thread and
 * opens it in showCrashDialog. The single instance holds the list, the selected path and the
 * isSaving flag between these calls.
 */
package com.belvalin.utils.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.res.R;
import com.belvalin.utils.StreamUtils;
import com.belvalin.utils.date.DateUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CrashReporter {

    /**
     * Set lazily by getInstance, so every caller of getInstance shares this object and its list.
     */
    public static CrashReporter instance;

    /**
     * Full paths of the crash files as last loaded, in display order once showLogListDialog has
     * sorted and trimmed them; the dialog's item clicks index into it.
     */
    public List<String> logFilePaths = new ArrayList<String>();

    /**
     * Resolved once when the class loads, so BelvaLinApp.getInstance() must already answer by
     * then; the trailing separator lets file names be appended directly.
     */
    private static final String crashDir = StorageUtils.getIndividualCacheDirectory(BelvaLinApp.getInstance(), "crash").getAbsolutePath() + File.separator;

    /**
     * Path opened by the view button: set to the first entry when the list dialog is built, and
     * replaced on each item click.
     */
    private String selectedLogPath;

    /**
     * Set by saveCrash and reset in writeLogFile's finally block, so a saveCrash call made while a
     * save is in progress returns without writing.
     */
    boolean isSaving = false;

    private CrashReporter() {
    }

    public synchronized static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    private void showCrashDialog(final Context context, final String text) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.crash_log_dialog, null);

        TextView contentTextView = (TextView) view.findViewById(R.id.crash_log_tv);
        contentTextView.setText(text);

        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle("Crash Log");

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String message;
                // An empty text shows a toast instead of touching the clipboard; either way the
                // dialog closes afterwards.
                if (TextUtils.isEmpty(text)) {
                    message = "没有可复制的内容";
                } else {
                    // Uses the deprecated android.text ClipboardManager, whose warnings the
                    // class-level annotation suppresses.
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(BelvaLinApp.getInstance().CLIPBOARD_SERVICE);
                    clipboardManager.setText(text);
                    message = "复制成功";
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * A directory is emptied depth-first so that each child is gone before the parent's own
     * delete, which fails on a non-empty directory.
     */
    private void deleteRecursively(File file) {
        if (file.isFile() && file.exists()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File childs[] = file.listFiles();
            if (childs == null || childs.length == 0) {
                file.delete();
                return;
            }
            for (int childIndex = 0; childIndex < childs.length; childIndex++) {
                deleteRecursively(childs[childIndex]);
            }
            file.delete();
        }

        // Every directory level clears logFilePaths. After the clear button the in-memory list is
        // therefore empty, even though loadLogFiles leaves the list untouched for an empty folder.
        if (logFilePaths != null) {
            logFilePaths.clear();
        }
    }

    private void writeLogFile(String crashReport) {
        try {
            // The report reaches logcat before the file is opened, so it is still visible if the
            // write throws; any exception is printed and swallowed.
            logCrashInfo(crashReport);
            FileWriter fw = new FileWriter(createLogFilePath());
            BufferedWriter out = new BufferedWriter(fw);
            try {
                out.write(crashReport);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reached on success and failure alike, so isSaving is always released.
            isSaving = false;
        }
    }

    private void showLogContent(final String logPath, final Context context) {
        AsyncTask<Void, Void, String> readLogFileTask = new AsyncTask<Void, Void, String>() {
            // The file is read on a pool thread; onPostExecute then builds the dialog on the main
            // thread.
            protected String doInBackground(Void... params) {
                if (!TextUtils.isEmpty(logPath)) {
                    return readLogFile(logPath);
                }
                return "";
            }

            @Override
            protected void onPostExecute(String logContent) {
                if (!TextUtils.isEmpty(logContent)) {
                    showCrashDialog(context, logContent);
                } else {
                    // Reached for a null or empty path, a read that failed, or an empty file;
                    // logContent is empty here, so the toast shows just the prefix.
                    ToastUtils.showLongToast(context, "log : " + logContent);
                }
            }
        };
        readLogFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Creates the crash folder if needed and names the file from the current time in DateUtils'
     * date-time format. Two saves that format to the same string share one name, and the later
     * FileWriter overwrites the earlier file.
     */
    static String createLogFilePath() {
        File dir = new File(crashDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        java.text.DateFormat formatter = DateUtils.getDateTimeFormat();
        String fileName = "crash-log-" + formatter.format(new Date()) + ".txt";
        return crashDir + fileName;
    }

    private void logCrashInfo(String crashReport) {
        Log.e("", "### crash report : " + crashReport);
        if (TextUtils.isEmpty(crashReport)) {
            return;
        }
        // Lines are logged one by one only when splitting yields at least two pieces: "a\nb" logs
        // two extra lines, while "a\n" splits into one piece and logs none.
        if (crashReport.contains("\n")) {
            String infoArray[] = crashReport.split("\n");
            if (infoArray != null && infoArray.length > 1) {
                for (String info : infoArray) {
                    Log.e("", "### crash info : " + info);
                }
            }
        }
    }

    static String getCrashDir() {
        return crashDir;
    }

    /**
     * Returns without touching logFilePaths when the folder is missing, unreadable or empty;
     * otherwise the list is replaced by the path of each entry.
     */
    private void loadLogFiles(String logDir) {
        File file = new File(logDir);
        File files[] = file.listFiles();
        if (files == null) {
            return;
        }
        if (files.length <= 0) {
            return;
        }
        logFilePaths.clear();
        for (File f : files) {
            logFilePaths.add(f.getPath());
        }
    }

    private String readLogFile(String path) {
        FileInputStream fileInputStream = null;
        try {
            File file = new File(path);
            fileInputStream = new FileInputStream(file);
            // On an exception the stream is still closed in finally, and the method falls through
            // to return an empty string.
            return StreamUtils.readString(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return "";
    }

    /**
     * Acts only when more than five paths are held: entries from index 4 on are deleted from disk
     * and dropped from the list. With 7 paths, indexes 4 to 6 go and 4 remain; with exactly 5,
     * nothing changes.
     */
    private void trimOldLogs() {
        if (logFilePaths.size() > 5) {
            for (int fileIndex = 4; fileIndex < logFilePaths.size(); fileIndex++) {
                String path = logFilePaths.get(fileIndex);
                File file = new File(path);
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            }
            // The tail is removed through the subList view after the loop, so the indexes used for
            // deletion stay valid.
            logFilePaths.subList(4, logFilePaths.size()).clear();
        }
    }

    public void showLogListDialog(final Context context) {
        File dir = new File(crashDir);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                return;
            }
        }

        loadLogFiles(crashDir);
        // Sorts the full paths in descending string order; all files share the folder and the name
        // prefix, so the order follows the text of the formatted timestamp.
        Collections.sort(logFilePaths, new Comparator<String>() {
            public int compare(final String object1, final String object2) {
                return object2.compareTo(object1);
            }
        });
        int selectIndex = 0;
        if (logFilePaths.size() > 0) {
            // Chosen before trimming; index 0 is never trimmed, so the selection stays valid.
            selectedLogPath = logFilePaths.get(selectIndex);
        }
        trimOldLogs();

        int itemSize = logFilePaths.size();
        final String[] itemArray = new String[itemSize];
        for (int itemIndex = 0; itemIndex < logFilePaths.size(); itemIndex++) {
            String path = logFilePaths.get(itemIndex);
            // Only the name after the last slash is shown, and the indexes still line up with
            // logFilePaths for the click handler.
            path = path.substring(path.lastIndexOf("/") + 1);
            itemArray[itemIndex] = path;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog dlg;
        builder.setIcon(R.drawable.icon);
        builder.setTitle("Crash Log");

        builder.setSingleChoiceItems(itemArray, selectIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedLogPath = logFilePaths.get(which);
            }
        });

        builder.setPositiveButton("查看日志", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When there are no log files, selectedLogPath is null or left over from an
                // earlier dialog; a missing file reads as empty, and the empty-log toast appears.
                showLogContent(selectedLogPath, context);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("清空列表", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File dir = new File(getCrashDir());
                // Removes the whole crash folder, the folder itself included; createLogFilePath
                // and showLogListDialog recreate it when it is next needed.
                deleteRecursively(dir);
            }
        });

        dlg = builder.create();
        dlg.show();
    }

    public void saveCrash(Throwable ex) {
        if (isSaving) {
            return;
        }

        // Throwables with the exact message "mipush" are never saved.
        if ("mipush".equals(ex.getMessage())) {
            return;
        }

        isSaving = true;
        // 保存日志文件
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        // printStackTrace writes the trace, with any cause chain, into the StringWriter, which
        // gives the text to be saved.
        ex.printStackTrace(printWriter);
        printWriter.close();
        String result = info.toString();

        // Runs synchronously on the calling thread, so the file is written before saveCrash
        // returns.
        writeLogFile(result);
    }
}
