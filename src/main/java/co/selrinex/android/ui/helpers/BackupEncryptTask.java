/*
 * Runs a support backup off the UI thread and encrypts it. DatabaseManager first writes a backup
 * to external storage with the suffix "_support" and reports its path. That file is then encrypted
 * with a fresh 256-bit AES key into a sibling ".enc" file, and the Base64 text of the AES key is
 * encrypted with an embedded RSA public key. doInBackground returns the encrypted path or null and
 * leaves errorCode and wrappedKey in fields. onPostExecute reads those fields on the UI thread to
 * call onSuccess or onFailure.
 */
package co.selrinex.android.ui.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import co.selrinex.android.backup.DatabaseManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BackupEncryptTask extends AsyncTask<Context, Void, String> {

    private static final String LOG_TAG = "co.selrinex.android.ui.f.b";

    /**
     * onSuccess gets the encrypted file path and the Base64 RSA-encrypted AES key. onFailure gets
     * one of these codes: a BackupResult ordinal, 1001 to 1003 for I/O, padding and key errors,
     * 2001 or 2002 for public-key loading, or 3001 for AES setup.
     */
    public interface BackupCallback {
        void onSuccess(String filePath, String wrappedKey);
        void onFailure(int errorCode);
    }

    /**
     * onPostExecute calls this without a null check, so a non-null callback must be passed in.
     */
    private BackupCallback callback = null;

    public BackupEncryptTask(BackupCallback callback) {
        this.callback = callback;
    }

    /**
     * Both fields are written in doInBackground and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private int errorCode = -1;
    private String wrappedKey = null;

    /**
     * Uses the provider's default mode and padding for "RSA". Any failure is logged and rethrown
     * unchecked, so this never returns null.
     */
    public static byte[] rsaEncrypt(Key key, byte[] message) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(message);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while encrypting data: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * The message is converted with the platform default charset. Base64.DEFAULT wraps long output
     * and ends it with a line break.
     */
    public static String rsaEncryptToBase64(Key key, String message) {
        return Base64.encodeToString(rsaEncrypt(key, message.getBytes()), Base64.DEFAULT);
    }

    /**
     * Carries a numeric code that doInBackground copies into errorCode.
     */
    private class BackupException extends Exception {
        private int errorCode = 0;

        public BackupException(String detailMessage, int errorCode) {
            super(detailMessage);
            this.errorCode = errorCode;
        }

        private int getErrorCode() {
            return this.errorCode;
        }
    }

    /**
     * Decodes the embedded Base64 constant, reads it as an X.509 SubjectPublicKeyInfo, and builds
     * an RSA public key from it. Failures map to code 2001 (no KeyFactory) or 2002 (bad key data).
     */
    private PublicKey loadPublicKey() throws BackupException {
        PublicKey publicKey = null;
        String publicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+MlIXFw9ELu/xs+hNYe3dhuAbVUaRxk737iFutgsE6D3djHRBy68gpFoCTcpXA0lc386f/D4j3pTbt2zMWqHN0PQd6ST6q8gliF4ytjypTnU/EQjKGM3LMqV4UEDQDfYEz6ctr2rXgitZxw1RfJmxem3Obes1XqYYSwxSjgWDHQIDAQAB";
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            throw new BackupException("Failed to get KeyFactory instance", 2001);
        }
        if (keyFactory != null) {
            try {
                publicKey = keyFactory.generatePublic(keySpec);
            } catch(InvalidKeySpecException ikse) {
                ikse.printStackTrace();
                throw new BackupException("Failed to generate public key", 2002);
            }
        }
        return publicKey;
    }

    /**
     * The steps run in this order: load the public key, generate the AES key, wrap it, then
     * stream-encrypt the file. A key or algorithm failure therefore stops before any output file
     * is created.
     */
    private String encryptFile(String inputFile, String outputFile) throws BackupException, IOException, InvalidKeyException, NoSuchPaddingException {
        PublicKey publicKey = loadPublicKey();
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance("AES");
        } catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            throw new BackupException("failed to get instance of aes key generator", 3001);
        }
        keyGen.init(256);
        byte[] secretKeyBytes = keyGen.generateKey().getEncoded();

        // The Base64 text of the key is what gets RSA-encrypted, not the raw bytes. For example,
        // 32 key bytes become 44 Base64 characters plus a line break. A receiver must RSA-decrypt
        // and then Base64-decode to get the key back.
        String secretKeyStr = Base64.encodeToString(secretKeyBytes, Base64.DEFAULT);
        String wrappedKey = rsaEncryptToBase64(publicKey, secretKeyStr);
        if(wrappedKey == null) {
            return null;
        }

        // Encrypt the file
        FileInputStream fis = new FileInputStream(inputFile);
        // fos is declared outside the try so the finally block can close it. The input stream is
        // opened first, so it is closed even if creating the output fails.
        FileOutputStream fos = null;
        try {
        fos = new FileOutputStream(outputFile);
        SecretKeySpec key = new SecretKeySpec(secretKeyBytes, "AES");

        Cipher cipher = null;
        try {
            // The bare "AES" name takes the provider's default mode and padding, and nothing
            // besides ciphertext is written. Decryption must use the same transformation.
            cipher = Cipher.getInstance("AES");
        } catch(NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            throw new BackupException("failed to get instance of aes cipher", 3001);
        }

        cipher.init(Cipher.ENCRYPT_MODE, key);
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        int b;
        // Reads at most 8 bytes at a time. b is the number of bytes actually read, so a short
        // final read writes only that many.
        byte[] d = new byte[8];
        while ((b = fis.read(d)) != -1) {
            cos.write(d, 0, b);
        }
        cos.flush();
        // Closing the cipher stream finishes the cipher, writing the last padded block, and closes
        // fos underneath it.
        cos.close();
        } finally {
            fis.close();
            if (fos != null) {
                fos.close();
            }
        }

        return wrappedKey;
    }

    @Override
    protected String doInBackground(Context... contexts) {
        // backupToExternalStorage fills this builder with the path of the backup it wrote, which
        // becomes the input file below.
        StringBuilder path = new StringBuilder();
        DatabaseManager.BackupResult backupResult = DatabaseManager.backupToExternalStorage(contexts[0], "_support", path);

        // Any result other than OK is reported by its enum ordinal, and encryption is skipped.
        if(backupResult != DatabaseManager.BackupResult.BACKUP_RESTORE_DB_TO_FROM_EXTERNAL_STORAGE_RESULT_OK) {
            errorCode = backupResult.ordinal();
            return null;
        }

        // The encrypted copy sits beside the backup. For example, a backup at /x/db gives
        // /x/db.enc.
        String filePath = path.toString() + ".enc";
        try {
            // The wrapped key is kept in a field because doInBackground can return only the path.
            wrappedKey = encryptFile(path.toString(), filePath);
            return filePath;
        } catch(IOException ioe) {
            ioe.printStackTrace();
            errorCode = 1001;
        } catch(NoSuchPaddingException nspe) {
            nspe.printStackTrace();
            errorCode = 1002;
        } catch(InvalidKeyException ike) {
            ike.printStackTrace();
            errorCode = 1003;
        } catch(BackupException be) {
            be.printStackTrace();
            errorCode = be.getErrorCode();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String resultFile) {
        super.onPostExecute(resultFile);
        // A null path means a failure code was recorded. Otherwise both the path and the wrapped
        // key are passed on.
        if(resultFile == null) {
            callback.onFailure(errorCode);
        } else {
            callback.onSuccess(resultFile, wrappedKey);
        }
    }
}
