/*
 * Takes one photo through the device camera app and hands it to the rest of the program as a
 * Base64 JPEG string. takePhoto creates a private file and launches the camera with that file as
 * output. onActivityResult decodes the file at reduced size, turns it upright from its EXIF
 * orientation, deletes the file and keeps the result in the static bitmap. showDialogPhoto then
 * compresses that bitmap, stores the string with Statics.getVariaveis().setBitmap and finishes;
 * with no bitmap it just finishes. mCurrentPhotoPath survives recreation through the saved state,
 * and bitmap survives it by being static.
 */
package com.galvizo.instalador.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.galvizo.instalador.R;
import com.galvizo.instalador.util.Statics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TelaFoto extends AppCompatActivity {
    private static String TAG = TelaFoto.class.getSimpleName();
    /**
     * Absolute path of the file the camera app was told to write; set by createImageFile and read
     * back in onActivityResult.
     */
    String mCurrentPhotoPath;
    /**
     * Request code sent with the camera intent; onActivityResult only decodes a result carrying
     * this code.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Static, so a decoded photo survives recreation of the activity; showDialogPhoto sets it back
     * to null after encoding it.
     */
    static Bitmap bitmap;
    AlertDialog alertDialog;

    /**
     * Three starts: a recreation only restores the expected file path and waits for the camera
     * result; a fresh start with no pending bitmap opens the camera; a fresh start with a bitmap
     * left over encodes that one and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera app is open: its result comes here, for the file already asked.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        else if (bitmap == null)
            takePhoto();
        else
            showDialogPhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because the activity can be recreated while the camera app is in front, and the
        // result must then still find the file it asked for.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still showing so it does not outlive its window.
        if (alertDialog != null)
            alertDialog.dismiss();
        alertDialog = null;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures directory on external storage, reachable by the camera app only
        // through the FileProvider URI made in takePhoto.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Side effect the rest of the flow depends on: this path is saved across recreation and
        // decoded later.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void takePhoto() {
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only continues if some app can handle image capture; otherwise execution falls through
        // to finish.
        if (intentPhoto.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider"; getUriForFile throws
                // IllegalArgumentException if no provider with that authority covers this
                // directory.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Lets the camera app write into the content URI without holding storage
                // permissions of its own.
                intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intentPhoto, REQUEST_TAKE_PHOTO);
                // Returns so the activity stays open to receive the result; only the failure paths
                // reach finish below.
                return;
            }
        }
        // No camera app, or no file for the photo: nothing to wait for.
        finish();
    }

    private List<String> fillPhotoList(List<String> oldList) {
        List<String> novas = new ArrayList<>(); // Fotos novas
        List<String> todas = new ArrayList<>(); // Todas as fotos, antigas e novas
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (uri != null) {
            cursor = managedQuery(uri, projection, null, null, null);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                todas.add(cursor.getString(0));
                if (oldList != null && oldList.size() > 0 && !oldList.contains(cursor.getString(0))) {
                    Log.d(TAG, "Encontrou foto nova: " + cursor.getString(0));
                    novas.add(cursor.getString(2));
                }
            } while (cursor.moveToNext());
        }
        if (novas.size() == 1) {
            Log.d(TAG, "Encontrou somente 1 foto nova. Vou apaga-la.");
            new File(novas.get(0)).delete();
        } else if (novas.size() > 1) {
            Log.d(TAG, "Encontrou multiplas fotos novas. Não vou apagar.");
        }
        return todas;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other result leaves bitmap as it was, normally null, so the
        // call below just finishes without storing anything.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                Log.d(TAG, "Recebeu foto em " + mCurrentPhotoPath);
                // Sample size 2 halves each side, and true deletes the file after decoding. Any
                // exception, including a failed decode, leaves bitmap null.
                bitmap = getUnRotatedImage(mCurrentPhotoPath, 2, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, success or not, and always ends the activity.
        showDialogPhoto();
    }

    private void delete(String path) {
        File fdelete = new File(path);
        // File.delete returns false instead of throwing when the file is missing or cannot be
        // removed; the result is only logged.
        boolean deleted = fdelete.delete();
        Log.d(TAG, "File deleted: " + deleted);
    }

    /**
     * Decodes in two passes with one options object: first only the bounds, then the real decode
     * with the given sample size.
     */
    private Bitmap resizePic(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // A sample size of 2 reads every second pixel per side, e.g. a 4000x3000 photo becomes
        // 2000x1500, a quarter of the pixels.
        options.inSampleSize = sampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes first, then reads the EXIF orientation from the same file, and only then deletes the
     * file if asked, since the decoded bitmap no longer needs it. The upright copy is returned.
     */
    public final Bitmap getUnRotatedImage(final String takenOrDownPhoto, int sampleSize,
                                          boolean deleteFile) {
        //decode the file and try to fix its rotation (if the phone is physical rotated)
        final Bitmap b = resizePic(takenOrDownPhoto, sampleSize);
        int rotate = 0;
        try {
            File imageFile = new File(takenOrDownPhoto);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations are mapped; normal, mirrored or transposed
            // orientations all leave rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // If the EXIF data cannot be read the method returns null before the delete step, so
            // the file is kept.
            return null;
        }

        Matrix m = new Matrix();
        m.postRotate(rotate);
        if (deleteFile)
            delete(takenOrDownPhoto);
        // A new bitmap is built through the rotation matrix with filtering on. For ROTATE_90 a
        // 2000x1500 image comes out 1500x2000. A null decode result throws here.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }

    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Same EXIF mapping as getUnRotatedImage but returns 0 when the file cannot be read, and
     * neither decodes nor deletes anything.
     */
    public int getRotationForImage(String imagePath) {
        int rotationAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotationAngle = exifToDegrees(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationAngle;
    }

    /**
     * Passes the photo on without a confirmation dialog and finishes in both branches.
     */
    private void showDialogPhoto() {
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 50 on a 0–100 scale trades detail for a smaller string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            // Base64.DEFAULT breaks the output into lines, so the stored string contains newline
            // characters.
            String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            Statics.getVariaveis().setBitmap(encodedImage);
            // Clearing the static bitmap makes the next launch of this activity open the camera
            // again instead of resending this photo.
            bitmap = null;
            finish();
        } else finish();
    }

    private void createDialogWithView(View v, String image) {
        final String imagemParam = image;
        alertDialog = new AlertDialog.Builder(this).
                                setView(v).setTitle(getString(R.string.confirm)).
                                setNegativeButton(R.string.cancelar,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                bitmap = null;
                                                finish();
                                            }
                                        }
                                ).
                                setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                  //Adiciona foto
                                                Statics.getVariaveis().setBitmap(imagemParam);
                                                bitmap = null;
                                                finish();
                                            }
                                        }
                                ).create();

            alertDialog.show();
    }
}
