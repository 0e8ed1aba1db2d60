/*
 * Backs up the app's database file as an encrypted copy at a location the user picks, restores it
 * from such a copy, and can email the backup. Each button opens a confirm dialog whose listener is
 * given this activity. The chosen Uri reaches onActivityResult, which stores it in backupUri or
 * restoreUri and starts a BackupTask or RestoreTask. Each task disables both buttons and closes
 * the shared database. It then streams the file through a cipher from createCipher on a background
 * thread, reopens the database and reports the outcome in hint2. Both directions build their key
 * the same way, so a backup made here can be decrypted by the restore.
 */
package com.privilia.android.myglocations;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.ui.ActionClickListener;
import app.ui.AppUtils;
import app.ui.BackupDeleteListener;
import app.ui.BackupEventListener;
import app.ui.DialogClickListener;
import app.ui.MainEventListener;
import app.ui.RestoreOrProvinceListener;
import app.ui.RouteDatabase;
import util.FileNameUtil;

/**
 * View contains two buttons, one for backup and one for restore. The 2nd hint-text view
 * shows the state of the backup/restore. Can go back once the backup/restore is finished.
 */
public class BackupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the first argument to every listener built here, and used as the index of the
     * single progress value in BackupTask.
     */
    public static final int ZERO_VALUE = 0;
    
    /**
     * Path of the live database file in internal storage. BackupTask reads this file and
     * RestoreTask replaces it.
     */
    public String dbPath;
    public String downloadDir;
    
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> pickFileLauncher;
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> createFileLauncher;
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> permissionLauncher;
    
    // Uri of the intent that started this activity.
    public Uri intentUri;
    
    // Uri used for backup.
    // We get the Uri for backup file and use OutputStream to transfer the database file.
    public Uri backupUri;
    
    // Uri used for restore.
    // We get the Uri for the to-restore-from file and use InputStream to transfer the database file.
    public Uri restoreUri;
    
    /**
     * Kept so the inner tasks can pass this activity as a context and as hint2's click listener.
     */
    public BackupActivity self;
    public TextView hint1;
    /**
     * Status line for the running or finished task. After a successful backup it also becomes the
     * tap target that emails the backup file.
     */
    public TextView hint2;
    public ProgressBar progressBar;

    public FirebaseAnalytics analytics;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        
        // The status bar colour is only set on API 21 and up; older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }
        
        // Use Toolbar UI instead of Actionbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        
        self = this;
        analytics = FirebaseAnalytics.getInstance(this);
        
        findViewById(R.id.btnBackup).setOnClickListener(this);
        findViewById(R.id.btnRestore).setOnClickListener(this);
        hint1 = (TextView) findViewById(R.id.tvHint1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hint2 = (TextView) findViewById(R.id.tvHint2);
        progressBar.setVisibility(View.GONE);
        hint2.setVisibility(View.GONE);
        
        dbPath = getFilesDir().getPath() + File.separator + "allGLocations.sql";
        
        downloadDir = Environment.getExternalStorageDirectory().toString() + File.separator
                + "/Download";
        
        // All three launchers are registered here, before the activity is started, as
        // registerForActivityResult requires. The permission launcher's callback ignores its
        // result.
        permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> { });
        
        pickFileLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new MainEventListener(this));
        
        createFileLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new BackupEventListener(this));
    }
    
    @Override
    public void onClick(View v) {
        AlertDialog dialog;
        if (v.getId() == R.id.btnBackup) {
            String s = "Action_backup";
            analytics.logEvent(s, null);
            // Drops the email action left by an earlier backup, so an old backupUri can't be sent
            // while a new operation is pending.
            hint2.setOnClickListener(null);
            
            // 如果备份逾期，则显示SnackBar消息，并提供一个解锁按钮。
            if (AppUtils.isDeadlinePassed(this)) {
                // When the deadline has passed, a snackbar with an unlock action is shown and no
                // dialog opens. The duration 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(findViewById(R.id.container),
                        R.string.hint_expired, 0
                ).setAction(R.string.button_unlock,
                        new ActionClickListener(ZERO_VALUE, this)
                ).show();
                return;
            }
            // Work continues only if the positive button's listener runs. This dialog has no
            // negative button.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_backup)
                    .setMessage(R.string.message_backup_confirm)
                    .setPositiveButton(R.string.confirm,
                            new BackupDeleteListener(ZERO_VALUE, this)
                    )
                    .create();
            dialog.show();
        } else if (v.getId() == R.id.btnRestore) {
            hint2.setOnClickListener(null);
            // Restore asks first and offers either a restore or a backup-first choice through the
            // two listeners.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title_restore)
                    .setMessage(R.string.message_restore_confirm)
                    .setPositiveButton(R.string.button_restore,
                            new RestoreOrProvinceListener(ZERO_VALUE, this)
                    )
                    .setNegativeButton(R.string.button_backup_first,
                            new DialogClickListener(ZERO_VALUE)
                    )
                    .create();
            dialog.show();
        } else if (v.getId() == R.id.tvHint2) {
            // 通过邮件发送加密后的备份文件
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.setType("message/rfc822");
            
            String timestamp1 = AppUtils.formatTimestampPrefix(19, System.currentTimeMillis());
            String s = "My Footprint in " + timestamp1;
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, s);
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "All data is encrypted in the attached file."
            );
            // Attaches the encrypted backup by its Uri rather than by a file path.
            intent.putExtra(Intent.EXTRA_STREAM, backupUri);
            // 赋予只读权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Choose an Email Client"));
        }
    }
    
    /**
     * Create the cipher instance and initializes it for encryption or decryption, based on
     * the opmode parameter which must either be Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
     * The cipher will be initialized with a secret AES key generated from a password.
     */
    public static Cipher createCipher(BackupActivity activity, int opmode) {
        // Every value below is fixed, so each call derives the same key. That is what lets
        // RestoreTask decrypt what BackupTask encrypted.
        final String digest = "PBKDF2WithHmacSHA1";
        // 256 >> 3 is 32. Below it is multiplied by 8 and passed as the PBEKeySpec key length,
        // which gives a 256-bit (32-byte) AES key.
        final int saltSize = 256 >> 3;  // number of bytes in salt
        final String salt = "SALT_PLACEHOLDER";
        final int iterations = 1027;
        final String algorithm = "AES";
        
        Cipher cipher = null;
        try {
            // Generate a AES secret key from the password.
            byte[] saltBytes = salt.getBytes();
            KeySpec keySpec = new PBEKeySpec(
                    digest.toCharArray(), saltBytes, iterations, saltSize * 8);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(digest);
            // The PBKDF2 output is taken as raw bytes and wrapped as an AES key.
            byte[] aesKey = secretKeyFactory.generateSecret(keySpec).getEncoded();
            SecretKey secretKey = new SecretKeySpec(aesKey, algorithm);
            
            // Create the cipher.
            cipher = Cipher.getInstance(algorithm);
            cipher.init(opmode, secretKey);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException |
                 InvalidKeyException e) {
            // On any of these exceptions the trace is only printed and null is returned, so
            // callers receive null rather than an exception.
            e.printStackTrace();
        }
        return cipher;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 121 are left alone. Only 136 and 133 combined with RESULT_OK
        // are acted on.
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to.
        if (requestCode != 121) {
            // Make sure the request was successful
            if (requestCode == 136 && resultCode == RESULT_OK) {
                // A successful result that carries data stores the chosen Uri and starts the
                // encrypted copy. Without data nothing happens.
                if (data != null) {
                    //The URI of the selected file
                    backupUri = data.getData();
                    BackupTask backupTask = new BackupTask();
                    // execute runs doInBackground off the UI thread. The argument is not read
                    // there.
                    backupTask.execute(ZERO_VALUE);
                }
            } else if (requestCode == 133 && resultCode == RESULT_OK) {
                // The restore branch takes the Uri from data and runs RestoreTask on it.
                restoreUri = data.getData();
                RestoreTask restoreTask = new RestoreTask();
                restoreTask.execute(ZERO_VALUE);
            }
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // Re-read on every resume, so hint1 shows the alternate message whenever the launching
        // intent carries data.
        intentUri = getIntent().getData();
        if (intentUri != null) {
            hint1.setText(R.string.message_backup_2);
            Log.d("MyGLocations", "Uri: " + intentUri);
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Get the ID of clicked item
        int id = item.getItemId();
        
        // The toolbar's up button closes this screen; every other item goes to the superclass.
        if (id == android.R.id.home) {
            // 被点击的是 Home
            Log.d("MyGLocations", "Backup:home pressed---");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The two methods for backup and restore don't need to run in main UI thread, so we
     * make them run in background to avoid blocking the main UI.
     */
    
    
    public final class BackupTask extends AsyncTask<Integer, Integer, String> {
        
        /**
         * Written by doInBackground on the worker thread and read afterwards by onPostExecute on
         * the UI thread.
         */
        public boolean success = false;
        /**
         * Held as fields so the finally block can close whichever stream was opened, even when a
         * later step threw.
         */
        public FileInputStream input;
        public OutputStream output;
        
        @Override
        public final void onPreExecute() {
            // Both buttons stay disabled until onPostExecute, so no second task can start while
            // the database is closed.
            findViewById(R.id.btnBackup).setEnabled(false);
            findViewById(R.id.btnRestore).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            hint2.setVisibility(View.VISIBLE);
            hint2.setText(getString(R.string.message_backup_doing));
            // Closes the shared database before its file is read. onPostExecute reopens it on both
            // success and failure.
            if (MyApp.database != null) {
                RouteDatabase.closeDatabase();
            }
            File file = new File(dbPath);
            Log.d("MyGLocations", "Backup DB size: " + file.length() +
                    "Bytes. ");
            // The maximum is counted in whole 4096-byte blocks, matching publishProgress below.
            // For example, a 10,000-byte file gives a maximum of 2.
            int value = (int) (file.length() / 4096);
            progressBar.setMax(value);
        }
        
        @Override
        public final String doInBackground(Integer... params) {
            int timesCount = 0;
            try {
                input = new FileInputStream(dbPath);
                // Output comes from the content resolver, so whatever provider backs backupUri
                // receives the data.
                output = getContentResolver().openOutputStream(backupUri);
                Cipher cipher = createCipher(BackupActivity.this, Cipher.ENCRYPT_MODE);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(output, cipher);
                int read = 0;
                byte[] buffer = new byte[4096];
                long readCount = 0;
                Log.d("MyGLocations", "backup--- ");
                // Copies in 4096-byte chunks. A read may return fewer bytes, so only the bytes
                // actually read are written and counted.
                while ((read = input.read(buffer, 0, buffer.length)) != -1) {
                    cipherOutputStream.write(buffer, 0, read);
                    cipherOutputStream.flush();
                    readCount = readCount + read;
                    // Progress is the number of whole blocks read so far. After 12,288 bytes it is
                    // 3.
                    publishProgress((int) (readCount / 4096));
                    // 每250个块记录一次进度
                    if ((int) (readCount / 4096) > 250 * timesCount) {
                        Log.d("MyGLocations", "Backuping: " + readCount);
                        timesCount++;
                    }
                }
                // close runs the cipher's final step, writing the last padded block, and closes
                // output. success is set only after this.
                cipherOutputStream.close();
                success = true;
                Log.d("MyGLocations", "Backup finished! ");
            } catch (IOException e) {
                success = false;
                Log.e("MyGLocations", "Exception-Backup:", e);
                analytics.logEvent("Exception-Backup", null);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The result string is always empty; the outcome travels through success instead.
            return "";
        }
        
        @Override
        public final void onProgressUpdate(Integer... params) {
            // Only the first published value is used.
            progressBar.setProgress(params[ZERO_VALUE]);
            super.onProgressUpdate(params);
        }
        
        @Override
        public final void onPostExecute(String result) {
            findViewById(R.id.btnBackup).setEnabled(true);
            findViewById(R.id.btnRestore).setEnabled(true);
            progressBar.setVisibility(View.GONE);
            hint2.setVisibility(View.VISIBLE);
            if (success) {
                hint2.setText(getString(R.string.message_backup_success,
                        FileNameUtil.getFileName(self, backupUri)));
                
                // hint2 becomes clickable only after success, and a tap sends this backup by email
                // through onClick.
                hint2.setOnClickListener(self);
            } else {
                hint2.setText(R.string.message_backup_fail);
            }
            // Reopened whatever the outcome, undoing the close in onPreExecute.
            MyApp.openDatabase();
            super.onPostExecute(result);
        }
    }
    
    public final class RestoreTask extends AsyncTask<Integer, Integer, String> {
        
        public boolean success = false;
        public InputStream input;
        public FileOutputStream output;
        
        @Override
        public final void onPreExecute() {
            findViewById(R.id.btnBackup).setEnabled(false);
            findViewById(R.id.btnRestore).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // The bar is indeterminate because no total size is computed for the encrypted source.
            progressBar.setIndeterminate(true);
            hint2.setVisibility(View.VISIBLE);
            hint2.setText(getString(R.string.message_restoring));
            // The database is closed before its file is replaced.
            if (MyApp.database != null) {
                RouteDatabase.closeDatabase();
            }
        }
        
        @Override
        public final String doInBackground(Integer... params) {
            try {
                input = getContentResolver().openInputStream(restoreUri);
                // Decrypted data goes to a temporary sibling file first, so the live file is
                // replaced only after the whole stream has been read.
                output = new FileOutputStream(dbPath + ".tmp");
                Cipher cipher = createCipher(BackupActivity.this, Cipher.DECRYPT_MODE);
                CipherInputStream cipherInputStream = new CipherInputStream(input, cipher);
                int read = 0;
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at end of stream.
                while ((read = cipherInputStream.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                    output.flush();
                }
                cipherInputStream.close();
                output.close();
                // A false return from renameTo becomes an IOException, so it takes the same
                // failure path as read errors.
                if (!new File(dbPath + ".tmp").renameTo(new File(dbPath))) {
                    throw new IOException("Cannot replace database file");
                }
                success = true;
                Log.d("MyGLocations", "Restore finished! ");
            } catch (IOException e) {
                success = false;
                Log.e("MyGLocations", "Exception-Restore:", e);
                analytics.logEvent("Exception-Restore", null);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return "";
        }
        
        @Override
        public final void onProgressUpdate(Integer... params) {
            // This task publishes no progress, so this method only defers to the superclass.
            super.onProgressUpdate(params);
        }
        
        @Override
        public final void onPostExecute(String result) {
            findViewById(R.id.btnBackup).setEnabled(true);
            findViewById(R.id.btnRestore).setEnabled(true);
            progressBar.setVisibility(View.GONE);
            hint2.setVisibility(View.VISIBLE);
            if (success) {
                hint2.setText(R.string.message_restore_success);
                // Result code 17 is set only after a successful restore.
                setResult(17);
                //标识已经进入此异常路径
                AppUtils.putIntPref(1,self, "PREF_EXCEPTION_AFTER_RESTORE");
                MyApp.openDatabase();
                // 可以读取id了。
                MyApp.userId = RouteDatabase.getUuid();
                MyApp.initInstallTimeAndDeadline();
                AppUtils.putIntPref(0,self, "PREF_EXCEPTION_AFTER_RESTORE");
            } else {
                hint2.setText(R.string.message_restore_fail);
                // Reopened even after a failed restore, since onPreExecute closed it. Install time
                // and deadline are reloaded only if the database is actually open again.
                MyApp.openDatabase();
                if (MyApp.database == null || !RouteDatabase.isDatabaseOpen()) {
                    
                } else {
                    MyApp.initInstallTimeAndDeadline();
                }
            }
            super.onPostExecute(result);
        }
    }
}
